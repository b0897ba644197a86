/*
 * Finds bundles in a profile that no feature directly requires. It gathers every installable unit
 * that provides an osgi.bundle capability as an id(version) string. It then subtracts the bundle
 * capabilities of units matched by each feature's requirements, and what remains is returned.
 */
package com.zallador.platform.p2.featurechecker.internal;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;

public class FeatureChecker {
    public Set<String> check(IProfile prof) {
        IQuery<IInstallableUnit> features = QueryUtil.createIUGroupQuery();
        // Matches units with at least one capability in the osgi.bundle namespace, whatever else
        // they provide.
        IQuery<IInstallableUnit> bundles = QueryUtil.createMatchQuery("this.providedCapabilities.exists(cap | cap.namespace == 'osgi.bundle')");
        Set<String> allBundles = new HashSet<String>();
        for (IInstallableUnit bundle : prof.query(bundles, null).toSet())
            allBundles.add(bundle.getId() + "(" + bundle.getVersion() + ")");
        for (Object featureObj : prof.available(features, null).toSet()) {
            IInstallableUnit feature = (IInstallableUnit) featureObj;
            // Only units matched by a feature's own requirements are subtracted, so a bundle
            // reached only through another bundle stays in the result.
            allBundles.removeAll(getBundleRequirements(prof, feature));
        }
        return allBundles;
    }
    
    private static Set<String> getBundleRequirements(IProfile profile, IInstallableUnit feature) {
        Set<String> bundleRequirements = new HashSet<String>();
        IQuery<IInstallableUnit> featureRequirementsQuery = QueryUtil.createMatchQuery("$0.exists(rc | this ~= rc)", feature.getRequirements());
        IQueryResult<IInstallableUnit> featureRequirements = profile.available(featureRequirementsQuery, null);
        for (IInstallableUnit featureRequirement : featureRequirements.toSet()) {
            for (IProvidedCapability capability : featureRequirement.getProvidedCapabilities()) {
                String namespace = capability.getNamespace();
                if ("osgi.bundle".equals(namespace))
                    bundleRequirements.add(capability.getName() + "(" + capability.getVersion() + ")");
            }
        }
        return bundleRequirements;
    }
    
    
}
