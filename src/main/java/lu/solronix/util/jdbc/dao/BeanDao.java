package lu.solronix.util.jdbc.dao;

import java.sql.PreparedStatement;
import java.util.List;

import lu.solronix.util.jdbc.JdbcHelper;
import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.jdbc.handlers.ListHandler;
import lu.solronix.util.jdbc.handlers.SingleRowHandler;
import lu.solronix.util.jdbc.handlers.row.BeanRowProcessor;
import lu.solronix.util.jdbc.handlers.row.RowProcessor;

/**
 * {@code BeanDao} is a subclass of {@link AbstractDao} and
 * provides methods to return JavaBeans from result sets.  The
 * JavaBeans are expected to have the members where their values can be
 * retrieved from the columns returned in the ResultSet.
 *
 * @see AbstractDao
 * @see BeanHandler
 */
public class BeanDao<T> extends AbstractDao {

    /**
     * The class used by every row processor this DAO creates.
     */
    protected Class<T> beanType;

    /**
     * @param beanType Type of the JavaBean
     */
    public BeanDao(Class<T> beanType) {
        this.beanType = beanType;
    }


    /**
     * A fresh processor is made for each query. Override this to change how rows are mapped to
     * beans.
     */
    protected RowProcessor<T> getRowProcessor() {
        return new BeanRowProcessor<T>(beanType);
    }

    /**
     * Return a JavaBean from the single row of the result set.
     *
     * @param statement The statement from which to get the result set
     * @return Object injected with data, {@code null} if there is no row
     * @throws JdbcException if embedded {@code SQLException} is thrown
     */
    public T getBean(PreparedStatement statement) throws JdbcException {
        // SingleRowHandler throws when a second row exists, so the query must match at most one
        // row.
        return JdbcHelper.executeHandlerQuery(statement, new SingleRowHandler<T>( getRowProcessor() ));
    }

    /**
     * Return a {@code List} of JavaBeans from a result set.
     *
     * @param statement The statement from which to get the result set
     * @return The list of {@code Object}s
     * @throws JdbcException if embedded {@code SQLException} is thrown
     */
    public List<T> getBeanList(PreparedStatement statement) throws
            JdbcException {
        // ListHandler starts from a new list, so no matching rows gives an empty list.
        return JdbcHelper.executeHandlerQuery(statement, new ListHandler<T>(getRowProcessor()));
    }
}
