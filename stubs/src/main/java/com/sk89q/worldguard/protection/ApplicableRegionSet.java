package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;

/** Stand-in for WorldGuard's set of the regions at a location. */
public class ApplicableRegionSet extends ArrayList<ProtectedRegion> {
}
