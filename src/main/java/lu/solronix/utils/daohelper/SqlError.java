package lu.solronix.utils.daohelper;

/**
 * Classe pour stocker les infos d'une erreur SQL.
 */
final class SqlError {

    // Constructeur
    SqlError(int errCode, String errMsg, String errDesc) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.errDesc = errDesc;
    }

    // Getters
    int getErrCode() {
        return errCode;
    }

    String getErrMsg() {
        return errMsg;
    }

    String getErrDesc() {
        return errDesc;
    }

    /** Retourner une description de l'erreur. */
    @Override
    public String toString() {
        // errDesc is left out. Example: "<SqlError> {10} Input parameters is null".
        return new StringBuffer("<SqlError>").append(" {").append(errCode).append("} ").append(errMsg).toString();
    }

    // Variables d'instance
    private int errCode;
    private String errMsg;
    /**
     * errDesc is read only through getErrDesc; neither toString nor DaoQueryStatus.setError uses
     * it.
     */
    private String errDesc;

}
