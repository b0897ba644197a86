// Stand-in for com.zallador.common.lic.SagLic of the licence library: every check refuses.
package com.zallador.common.lic;

import java.util.Calendar;

/**
 * Checks licence files. The licence library is not available, so no licence can be verified: each
 * check and each read of a licence throws SagLicException naming what was asked.
 */
public class SagLic {

    static final String REFUSED = "The licence cannot be verified: %s refused (no licence library is installed).";

    public void LICcheckSignature(String licenseContents) throws SagLicException {
        throw refused("signature check");
    }

    public void LICcheckExpiration(String licenseFile, String component) throws SagLicException {
        throw refused("expiration check of " + component + " in " + licenseFile);
    }

    public void LICcheckOS(String licenseFile, String component) throws SagLicException {
        throw refused("operating system check of " + component + " in " + licenseFile);
    }

    public String LICreadParameter(String licenseFile, String component, String parameter) throws SagLicException {
        throw refused("parameter " + parameter + " of " + component + " in " + licenseFile);
    }

    public Calendar getExpirationDate(String licenseFile, String component) throws SagLicException {
        throw refused("expiration date of " + component + " in " + licenseFile);
    }

    public boolean isExpirationDateUnlimited(String licenseFile, String component) throws SagLicException {
        throw refused("expiration date of " + component + " in " + licenseFile);
    }

    private static SagLicException refused(String what) {
        return new SagLicException(String.format(REFUSED, what));
    }
}
