package dk.ixdefen.nsp.slalog.api;

/**
 * Describes an error when storing SLALog Item data, e.g. with the backends
 *
 */
public class SLALogException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Checked, unlike SLALogConfigException; backends report storage failures by throwing it from
     * log.
     */
    public SLALogException(String string) {
        super(string);
    }
}
