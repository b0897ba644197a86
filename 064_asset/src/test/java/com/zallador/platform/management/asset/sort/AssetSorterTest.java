package com.zallador.platform.management.asset.sort;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.webmethods.deployer.common.acdl.AcdlAsset;
import com.webmethods.deployer.common.acdl.AcdlAssetDependency;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlConstants.SAGApplicationNs;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

public class AssetSorterTest {

    /** A composite holding one asset of the given name that depends on the named assets. */
    public static AcdlCompositeAsset composite(String name, String... dependencies) {
        AcdlCompositeAsset composite = new AcdlCompositeAsset();
        composite.setName(name);
        composite.setTargetNamespace(SAGApplicationNs.CC);
        AcdlAsset asset = new AcdlAsset(name);
        for (String dependency : dependencies) {
            asset.getDependencies().add(new AcdlAssetDependency("CC:" + dependency));
        }
        composite.updateAsset(asset);
        return composite;
    }

    static List<String> names(List<AcdlCompositeAsset> assets) {
        return assets.stream().map(AcdlCompositeAsset::getName).collect(Collectors.toList());
    }

    @Test
    void dependenciesComeFirst() {
        assertEquals(List.of("a", "b", "c"), names(AssetSorter.sort(List.of(composite("c", "b"), composite("b", "a"), composite("a")))));
    }

    @Test
    void cyclesAreBrokenAndEveryAssetIsKept() {
        // two assets naming each other: the edge from the lower index survives, the higher index comes first
        assertEquals(List.of("y", "x"), names(AssetSorter.sort(List.of(composite("x", "y"), composite("y", "x")))));
        // a longer cycle stays unresolved and goes last, in input order, after the assets outside it
        assertEquals(List.of("free", "p", "q", "r"),
                names(AssetSorter.sort(List.of(composite("p", "r"), composite("q", "p"), composite("r", "q"), composite("free")))));
    }

    @Test
    void assetsACycleDependsOnComeAfterTheirOwnDependencies() {
        // the cycle p, q, r depends on x, which depends on y listed after it
        assertEquals(List.of("y", "x", "p", "q", "r"),
                names(AssetSorter.sort(List.of(composite("p", "r", "x"), composite("q", "p"), composite("r", "q"), composite("x", "y"), composite("y")))));
    }
}
