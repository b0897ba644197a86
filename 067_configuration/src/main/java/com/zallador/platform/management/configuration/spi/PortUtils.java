package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ServerSocketFactory;

import org.slf4j.Logger;

/**
 * Utility class for port related operations
 * 
 */
public class PortUtils {

	private static final Logger LOG = LoggerFactory.getSlf4jLogger(PortUtils.class);
	private static final String WILDCARD_ADDRESS_IPV4 = "0.0.0.0";
	private static final String WILDCARD_ADDRESS_IPV6 = "::";
	

	/**
	 * Checks if the port is currently available for both TCP and UDP protocol on all available interfaces
	 * 
	 * @param port the port to check
	 * @return true if port is available for both TCP and UDP, false otherwise
	 */
	public static boolean isPortAvailable(int port) {
		boolean isAvailable = false;
		
		// Binds a TCP listener (backlog 0 selects the default) and a UDP socket on the port.
		// Try-with-resources closes both at once, so true only means the port was free at that
		// moment. Any IOException, including a port in use, yields false. Port 0 binds an
		// ephemeral port and so yields true.
		try (
			ServerSocket serverSocket= ServerSocketFactory.getDefault().createServerSocket(port,0);
			DatagramSocket datagramSocket= new DatagramSocket(port);) {
			serverSocket.setReuseAddress(true);
			datagramSocket.setReuseAddress(true);
			isAvailable = true;
		} catch (IOException e) {
			LOG.warn("Error during creating or accessing a socket.", e);
		}
		
		return isAvailable;
	}
	
	/**
	 * Checks if the port is currently available for both TCP and UDP protocol on a given ip address
	 * 
	 * @param port the port to check
	 * @param bindAddress the address to check
	 * @return true if port is available for both TCP and UDP, false otherwise
	 */
	
	  public static boolean isPortAvailable(int port, String bindAddress) { 
		  	// Any failure, including an unresolvable address, yields false.
		  	boolean isPortAvailable = true; 
		  	
		  	try { 
		  		InetAddress  inetAddress= InetAddress.getByName(bindAddress); 
		  	  	isPortAvailable = isPortAvailableOnInterface(inetAddress, port); 
		  	 } catch (Exception e) {
		  		isPortAvailable = false; 
		  	} 
		  	return isPortAvailable; 
		  }
	 
	/**
	 * Method return all the InetAddress for this host
	 * 
	 * @return allInetAddresses all the available ip address of this host
	 */
	public static List<InetAddress> getAllInetAddressForThisHost() {
		
		List<InetAddress> allInetAddresses = new ArrayList<>();
		Enumeration<NetworkInterface> niEnum = null;
		
		// If interfaces cannot be listed, an empty list is returned, so later address matching
		// finds nothing.
		try {
			niEnum = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e1) {
			LOG.warn("Error during retrieval of Network Interfaces.", e1);
			return allInetAddresses;
		}
		
		
        if (niEnum != null) {
            while (niEnum.hasMoreElements()) {
                NetworkInterface netInf = niEnum.nextElement();
                Enumeration<InetAddress> ipEnum = netInf.getInetAddresses();
                if (ipEnum != null) {
	                while (ipEnum.hasMoreElements()) {
	                       InetAddress ipAddr = ipEnum.nextElement();
	                       allInetAddresses.add(ipAddr);
	                }
                }
            }
        }
		
		return allInetAddresses;
	}
	
    /**
	 * Checks if the port is currently available on an interface specified by address
	 * 
	 * @param port the port to check
	 * @param address the address of the interface
	 * @return true if port is available, false otherwise
	 */
	public static boolean isPortAvailableOnInterface(InetAddress address, int port) {
		boolean isAvailable = false;
		
		try (
			ServerSocket serverSocket= ServerSocketFactory.getDefault().createServerSocket(port, 0, address);
			DatagramSocket datagramSocket= new DatagramSocket(port, address);) {
			serverSocket.setReuseAddress(true);
			datagramSocket.setReuseAddress(true);
			isAvailable = true;
		} catch (IOException e) {
			LOG.warn("Error during creating or accessing a socket.", e);
			isAvailable = false;
		}
		
		return isAvailable;
	}
	 
	 /**
     * Checks if the bind address in the Port is valid
     * 
     * @param port the port with port number and bind address
     * @return true if the bind address is valid
     */
	public static boolean checkIfValidBindAddress(Port port) {
		String bindAddress = port.getBindAddress();
		if (isWildcardAddress(bindAddress)) {
			return true;
		}
		List<InetAddress> localIpList = getAllInetAddressForThisHost();
		try {
			
			// A host name may resolve to several addresses. It is valid if any of them textually
			// equals a local address. An unresolvable name gives false.
			InetAddress[] incoming = InetAddress.getAllByName(bindAddress);
			
			for(int i=0; i<incoming.length; i++) {
				for(InetAddress inetAddress:localIpList) {
					if(inetAddress.getHostAddress().equals(incoming[i].getHostAddress())) {
						return true;
					}
				}
			}
			
		} catch (UnknownHostException e) {
			LOG.warn("Error during getting IP addresses of a host.", e);
		}
		
		return false;
	}
	 
	 /**
     * Checks if the given address is a wildcard bind address
     * 
     * @param address the address to check
     * @return true if the bind address is a wildcard
     */
	private static boolean isWildcardAddress(String address) {
		return WILDCARD_ADDRESS_IPV4.equals(address) || WILDCARD_ADDRESS_IPV6.equals(address);
	}
}
