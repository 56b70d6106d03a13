package lu.solronix.utils.daohelper;

/**
 * Défini les erreurs SQL propres.
 * <p>
 * <b>Convention pour les codes :</b>
 * <ul>
 * <li>Ce sont des exceptions Java qui font levier dans la méthode de la DAO ici sélectionnée</li>
 * <li>Création pour les codes de 10 à 99</li>
 * </ul>
 * Cette convention laisse de la place pour les codes d'erreur spécifique.
 *
 * @see SqlUtils
 */
final class SqlErrors {

	/**
	 * Classe de constantes non instanciable.
	 */
	private SqlErrors() {
	}
	// Erreur déclenchée lorsque l'ensemble des paramètres de la requête est nul (généralement Object[])
	static final SqlError ERR_INPUT_PARAMETERS_NULL = new SqlError(10, "Input parameters is null",
			"Triggered when the input Object[] is null (Prepared & Callable)");
	// Erreur sur setParam() (ajout dynamique des paramètres de requête)
	// Pas pour les prepared, uniquement pour les callable
	static final SqlError ERR_INPUT_PARAMETERS = new SqlError(11, "Error while setting IN parameter",
			"Triggered by JdbcHelper.setParam() (Callable only)");
	// Erreur survenant lors de l'exécution du statement (donc en général d'un SQL incorrect)
	static final SqlError ERR_STATEMENT_EXECUTION = new SqlError(12, "Query execution error",
			"Triggered by JdbcHelper when executing the statement (Prepared & Callable)");
	// Erreur sur l'enregistrement des paramètres de sortie par le STMT JDBC
	// Pas pour les PREPARED, uniquement pour les CALLABLE
	static final SqlError ERR_PROC_OUT_PARAM_REG = new SqlError(13, "Error while registering OUT parameter",
			"Triggered by registerOutParameter() (Callable only)");
	// Erreur survenant lors de la récupération du paramètre de sortie après
	// exécution de la requête
	// Pas pour les PREPARED, uniquement pour les CALLABLE
	static final SqlError ERR_PROC_OUT_PARAM_GET = new SqlError(14, "Error while retrieving OUT parameter",
			"Triggered by getObject(paramName) (Callable only)");
	// Erreur survenant lors de la récupération du code de retour après exécution
	// Pas pour les PREPARED, uniquement pour les CALLABLE
	static final SqlError ERR_PROC_RETURN_CODE = new SqlError(15, "Error while retrieving stored procedure return code",
			"Triggered by getInt(1) (Callable only)");
	// Erreur sur la récupération du RS via les conversions par le
	// BeanProcessor
	static final SqlError ERR_PROC_RESULT_SET = new SqlError(16, "Error while retrieving ResultSet rows",
			"Triggered by the bean processor (Prepared & Callable)");
	// Exceptions avec rattrapage nul => on ne peut attribuer à quoi que ce soit
	static final SqlError ERR_CATCHED_NULL_EXCEPTION = new SqlError(17, "Unknown null cause",
			"Triggered when a null exception is catched (Prepared)");
	// Erreur déclenchée lorsque la classe des résultats est nulle
	static final SqlError ERR_INPUT_PARAMETERIZED_TYPE_NULL = new SqlError(18, "Input parameters 'resultType' is null",
			"Triggered when the input 'resultType' is null (Prepared & Callable)");

}
