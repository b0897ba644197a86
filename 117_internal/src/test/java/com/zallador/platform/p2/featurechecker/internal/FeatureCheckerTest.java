/*
 * Builds an in-memory p2 profile of bundle units and feature group units and checks which bundles
 * FeatureChecker.check reports as required by no feature, each written as "id(version)". bundle
 * gives a unit both an IU-id and an osgi.bundle capability; feature makes a group unit whose id
 * ends in ".feature.group" and whose IU requirements come from id and version-range pairs. The
 * same profile is reused, so adding a second feature must shrink the result.
 */
package com.zallador.platform.p2.featurechecker.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Set;

import org.eclipse.equinox.internal.p2.engine.Profile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.MetadataFactory.InstallableUnitDescription;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.metadata.VersionRange;
import org.junit.jupiter.api.Test;

/** Which bundles of a profile no feature requires. */
class FeatureCheckerTest {

    @Test
    void bundlesThatNoFeatureRequiresAreOrphans() {
        // Empty profile with id "P" and no agent, parent or properties.
        Profile profile = new Profile(null, "P", null, Map.of());
        profile.addInstallableUnit(bundle("a", "1.0.0"));
        profile.addInstallableUnit(bundle("b", "2.0.0"));
        profile.addInstallableUnit(bundle("c", "1.0.0"));
        // the feature requires a directly and b only in another version, so b and c are orphans
        profile.addInstallableUnit(feature("f", "a", "[1.0.0,1.0.0]", "b", "[3.0.0,4.0.0)"));
        // b 2.0.0 falls outside [3.0.0,4.0.0) and c is not named at all, so both are reported; a
        // is matched exactly.
        assertEquals(Set.of("b(2.0.0)", "c(1.0.0)"), new FeatureChecker().check(profile));

        // b is now matched exactly and "0.0.0" as a range means 0.0.0 and up, so c is covered; the
        // feature units themselves never appear in the result.
        profile.addInstallableUnit(feature("g", "b", "[2.0.0,2.0.0]", "c", "0.0.0"));
        assertEquals(Set.of(), new FeatureChecker().check(profile));
    }

    private static IInstallableUnit bundle(String id, String version) {
        InstallableUnitDescription iu = new InstallableUnitDescription();
        iu.setId(id);
        iu.setVersion(Version.create(version));
        // Matching on the IU namespace relies on the first capability; the osgi.bundle one is what
        // marks the unit as a bundle.
        iu.setCapabilities(new IProvidedCapability[] {
                MetadataFactory.createProvidedCapability(IInstallableUnit.NAMESPACE_IU_ID, id, Version.create(version)),
                MetadataFactory.createProvidedCapability("osgi.bundle", id, Version.create(version)) });
        return MetadataFactory.createInstallableUnit(iu);
    }

    private static IInstallableUnit feature(String id, String... requiredIdsAndRanges) {
        InstallableUnitDescription iu = new InstallableUnitDescription();
        iu.setId(id + ".feature.group");
        iu.setVersion(Version.create("1.0.0"));
        // Group property set to "true" marks the unit as a feature.
        iu.setProperty(InstallableUnitDescription.PROP_TYPE_GROUP, "true");
        // One requirement per id and range pair; integer division drops an odd trailing argument.
        IRequirement[] reqs = new IRequirement[requiredIdsAndRanges.length / 2];
        for (int i = 0; i < reqs.length; i++) {
            // Requirement with no filter, not optional and not multiple.
            reqs[i] = MetadataFactory.createRequirement(IInstallableUnit.NAMESPACE_IU_ID, requiredIdsAndRanges[2 * i],
                    new VersionRange(requiredIdsAndRanges[2 * i + 1]), null, false, false);
        }
        iu.setRequirements(reqs);
        return MetadataFactory.createInstallableUnit(iu);
    }
}
