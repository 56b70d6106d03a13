package lu.solronix.util.jdbc;

import lu.solronix.util.jdbcpool.JdbcPooledConnection;

/**
 * This implementation of the Strategy pattern is used with JdbcPooledConnection.
 *
 * This allows the business logic to inject actions in the transaction context,
 * decoupling the transaction management from business logic.
 *
 * A typical implementation computes input parameters & then perform SELECT / INSERT / UPDATE statements.
 */
public interface TransactionBody
{
    /**
     * Implementations receive the pooled connection the work runs on. Any exception they throw
     * reaches the caller of execute.
     */
    public void execute(JdbcPooledConnection jdbcPooledConnection) throws Exception;
}
