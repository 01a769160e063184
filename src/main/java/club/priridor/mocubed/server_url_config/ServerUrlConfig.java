package club.priridor.mocubed.server_url_config;

public class ServerUrlConfig {

    private static final String PREFIX = "http://";
    /**
     * An instance field, so the property is read once when each instance is created; a later
     * change reaches only new instances.
     */
    private final String SERVER_IP = System.getProperty("mocubed.server", "203.0.113.10");

    private static final String SUBMISSION_MOPAC_SCAN_POTENTIAL_SERVICE_PATH = "/mobileapp/mocubed/mopac/process_scan_potential.php";
    private static final String SUBMISSION_MOPAC_SERVICE_PATH = "/mobileapp/mocubed/mopac/process.php";
    private static final String REPORT_BUG_PATH = "/mobileapp/mocubed/bugs/report.php";
    private static final String PUBCHEM_SEARCH_SERVICE_PATH = "/mobileapp/mocubed/pubchem/pubchemResult.php";
    private static final String SUBMISSION_SMI2SDF_SERVICE_PATH = "/mobileapp/mocubed/convert3d2smi/process.php";
    private static final String CHECK_NEW_VERSION_SERVICE_PATH = "/mobileapp/mocubed/version/version.php";
    /**
     * Same path as the two neighbouring convert3d2smi constants, so three getters return the same
     * URL.
     */
    private static final String PUBCHEM_SEARCH_3D2SMI_SERVICE_URL = "/mobileapp/mocubed/convert3d2smi/process.php";
    private static final String SPECTRUM_3D2SMI_SERVICE_PATH = "/mobileapp/mocubed/convert3d2smi/process.php";
    private static final String SPECTRUM_SERVICE_PATH = "/mobileapp/mocubed/spectrum/spectrum.php";

    public String getSubmissionMopacScanPotentialServiceUrl() {
        return PREFIX + SERVER_IP + SUBMISSION_MOPAC_SCAN_POTENTIAL_SERVICE_PATH;
    }

    public String getSubmissionMopacServiceUrl() {
        return PREFIX + SERVER_IP + SUBMISSION_MOPAC_SERVICE_PATH;
    }

    public String getReportBugServiceUrl() {
        return PREFIX + SERVER_IP + REPORT_BUG_PATH;
    }

    public String getPubChemSearchingServiceUrl() {
        // Ends with an empty smiles query parameter; the caller appends its value.
        return PREFIX + SERVER_IP + PUBCHEM_SEARCH_SERVICE_PATH + "?smiles=";
    }

    public String getSubmissionSmi2SdfServiceUrl() {
        return PREFIX + SERVER_IP + SUBMISSION_SMI2SDF_SERVICE_PATH;
    }

    public String getCheckingNewVersionServiceUrl() {
        return PREFIX + SERVER_IP + CHECK_NEW_VERSION_SERVICE_PATH;
    }

    public String getPubChemSearch3D2SmiServiceUrl() {
        return PREFIX + SERVER_IP + PUBCHEM_SEARCH_3D2SMI_SERVICE_URL;
    }

    public String getSpectrum3D2SmiServiceUrl() {
        return PREFIX + SERVER_IP + SPECTRUM_3D2SMI_SERVICE_PATH;
    }

    public String getSpectrumServiceUrl() {
        // Like the search URL, this needs the caller to append the smiles value.
        return PREFIX + SERVER_IP + SPECTRUM_SERVICE_PATH + "?smiles=";
    }
}
