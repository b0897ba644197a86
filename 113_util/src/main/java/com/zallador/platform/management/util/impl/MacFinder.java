/*
 * Collects the MAC addresses of the machine's active network interfaces as a sorted,
 * duplicate-free list of strings made of six hyphen-separated hex byte pairs. getAddresses builds
 * the list once through initAddressInfo. initAddressInfo passes each interface through extractMac
 * and formatMac and keeps a result only if needToSave accepts it.
 */
package com.zallador.platform.management.util.impl;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

class MacFinder {

  private static final int MAC_ADDRESS_BYTE_COUNT = 6;
  
  /**
   * Null until the first getAddresses call, then the cached list, so interfaces that come up later
   * are not seen by this instance.
   */
  List<String> addresses;
  
  String[] getAddresses() throws SocketException {
    
    if (addresses == null) {
      addresses = initAddressInfo();
    }
    
    return addresses.toArray(new String[addresses.size()]);
  }

  private List<String> initAddressInfo() throws SocketException {
    
    final ArrayList<String> addressList = new ArrayList<>();
    
    final Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
    
    while (niEnum.hasMoreElements()) {
      final NetworkInterface nextNi = niEnum.nextElement();

      final String addr = extractMac(nextNi);
      
      if (needToSave(addr, addressList)) {
        addressList.add(addr);
      }
    }
    
    // Sorting makes the result independent of the order in which the system enumerates interfaces.
    Collections.sort(addressList);
    
    return addressList;
  }

  private String extractMac(final NetworkInterface inInterface) throws SocketException {
  
    // An interface that is down maps to the empty string, which needToSave then rejects.
    return inInterface.isUp() ? formatMac(inInterface.getHardwareAddress())
                              :
                              "";
  }

  private String formatMac(final byte[] inMacArray) {

    final StringBuilder buff = new StringBuilder();

    // A null address or one of any length other than six bytes yields an empty string and is
    // skipped.
    if (inMacArray != null && inMacArray.length == MAC_ADDRESS_BYTE_COUNT) {
      for (int ndx = 0; ndx < inMacArray.length; ndx++) {
        // %02X prints a negative byte as its unsigned value, so the bytes 0x00, 0x1A, 0xA4 begin
        // the string "00-1A-A4".
        buff.append(String.format("%s%02X", ndx == 0  ? ""
                                                      :
                                                      "-",
                                                      inMacArray[ndx]));
      }
    }

    return buff.toString();
  }

  private boolean needToSave(final String inAddr, final List<String> inList) {
    
    return (inAddr != null && inAddr.length() > 0 && !inList.contains(inAddr));
  }
}
