package lu.solronix.util.jdbc;

/**
 * 
 * Constantes déclarées pour le JDBC
 * 
 *
 */
public interface Const {

  /**
   * Shared message text for JDBC 4 operations that are not supported.
   */
  String UNSUPPORTED_JDBC4_METHOD = "JDBC 4 not supported";
}
