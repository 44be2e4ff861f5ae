/*
 * Abstract accessors for a filter, a result set, and boxed Integer limit and offset.
 */
package app.data;

public abstract class QueryParams {

    public abstract Filter getFilter();
    public abstract Result2 getResultSet();
    public abstract Integer getLimit();
    public abstract Integer getOffset();
}
