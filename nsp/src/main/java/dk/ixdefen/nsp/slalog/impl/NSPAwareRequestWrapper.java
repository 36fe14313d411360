package dk.ixdefen.nsp.slalog.impl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Helper class to make HttpServletRequest NSP aware.
 * Encapsulates the logic for extracting the client IP address from the HttpHeaders in a server
 * environment with a proxy in front of the application ('forwarding' http). This is a common setup in
 * NSP-environments, since the target web service is typically protected by a proxy.
 * 
 *
 *
 */
public class NSPAwareRequestWrapper extends HttpServletRequestWrapper {

	public NSPAwareRequestWrapper(HttpServletRequest request) {
		super(request);
	}
	
	/**
	 * Returns the IP address of the client. Tries to extract the IP address from HTTP request
	 * header if 'forwarding' http is detected. Does not interfere with 'non-forwarding' http, which means
	 * that the method determined from 'normal' http request are returned.
	 *
	 * Deals with either 'origin-server' headers or typical reverse-proxy X-Forwarded-For header. In the Interface specs,
	 * the origin-server header is referred to as 'X-NSI-Original-Client-IP'
	 * 
	 */
	@Override
	public String getRemoteAddr() {
		// The precedence is the X-NSI-Original-Client-IP header, then X-Forwarded-For, then the
		// socket address. Header values are returned exactly as sent, so X-Forwarded-For may hold
		// a comma-separated chain.
		String ip = super.getRemoteAddr(); // fall-back if no valid forwarding header is detected
		String ipFromNSIHeader = super.getHeader("X-NSI-Original-Client-IP");
		if(ipFromNSIHeader!=null) {
			return ipFromNSIHeader;
		}
		String ipFromProxy = super.getHeader("X-Forwarded-For");
		if(ipFromProxy!=null){
			return ipFromProxy;
		} else {
			return ip;
		}
	}
}
