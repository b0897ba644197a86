/* Stand-in for com.zallador.num.deployer.impl.NumDeployer of the messaging asset deployer (com.zallador.num.deployer.*, not served anywhere): deploys the channels and queues of an asset binary into the realm at the URL. The stand-in binary is XML whose channel and queue elements carry the attributes name and, optionally, type (1 reliable, 2 persistent, 3 mixed), capacity and ttl; the ACDL file must name the composite. */
package com.zallador.num.deployer.impl;

import com.pcbsys.nirvana.client.RealmStore;
import com.pcbsys.nirvana.client.nChannelAttributes;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlManager;
import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.webmethods.deployer.common.acdl.AcdlReportMessage.MessageType;
import com.zallador.num.deployer.exception.NumDeployerRuntimeException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NumDeployer {
    private final String binaryPath, acdlPath, realmUrl;

    public NumDeployer(String binaryPath, String acdlPath, String realmUrl) {
        this.binaryPath = binaryPath;
        this.acdlPath = acdlPath;
        this.realmUrl = realmUrl;
    }

    public List<AcdlReportMessage> deploy() {
        List<AcdlReportMessage> report = new ArrayList<>();
        AcdlCompositeAsset composite;
        NodeList nodes;
        try {
            composite = new AcdlManager().loadFromFile(acdlPath);
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            nodes = f.newDocumentBuilder().parse(new File(binaryPath)).getElementsByTagName("*");
        } catch (Exception e) {
            throw new NumDeployerRuntimeException("10", "1002", new String[] { binaryPath, e.getMessage() }, e);
        }
        RealmStore realm = RealmStore.forUrl(realmUrl);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            boolean queue = "queue".equals(e.getTagName());
            if (!queue && !"channel".equals(e.getTagName())) {
                continue;
            }
            String name = e.getAttribute("name");
            try {
                nChannelAttributes attributes = new nChannelAttributes(name, number(e, "capacity"), number(e, "ttl"),
                        e.hasAttribute("type") ? number(e, "type") : 2);
                realm.create(attributes, queue);
                report.add(new AcdlReportMessage(MessageType.INFO, composite.getName() + ": deployed " + e.getTagName() + " " + name));
            } catch (Exception ex) {
                report.add(new AcdlReportMessage(MessageType.ERROR, composite.getName() + ": " + e.getTagName() + " " + name + ": " + ex.getMessage()));
            }
        }
        return report;
    }

    private static int number(Element e, String attribute) {
        return e.hasAttribute(attribute) ? Integer.parseInt(e.getAttribute(attribute)) : 0;
    }
}
