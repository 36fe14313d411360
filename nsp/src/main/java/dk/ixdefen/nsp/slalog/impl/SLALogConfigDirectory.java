package dk.ixdefen.nsp.slalog.impl;

/**
 * Locates the directory holding log4j-nspslalog.properties and the per-app nspslalog file.
 */
public interface SLALogConfigDirectory {
	/** Verify that this directory object is valid 
	 *
	 * @return true if this SLALogConfigdirectory exists and is a directory
	 */
	public boolean isValidDir();
	
	/**
	 * Call only after isValidDir() returns true; the null implementation throws here.
	 */
	public String getDirectory();
	
	/* Verify that this directory object is valid, throws SLALogConfigException if it is not */
	public void verifyValid();
	
}
