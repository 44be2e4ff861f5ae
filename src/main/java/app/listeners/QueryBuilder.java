/*
 * Builds paged Firebase Realtime Database queries in one of three orders (by value, by a nested
 * child, or by key) and exposes a comparator that sorts loaded snapshots the same way. The
 * constructor fixes the order and pre-splits the child path; buildQuery then picks the order
 * method and adds a start or end bound, taken from a boundary snapshot's order value plus its key,
 * along with a page limit. The bound helpers read that value through extractOrderValue, which
 * matches what the comparator sorts on.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;

import java.math.BigDecimal;
import java.util.Comparator;

public class QueryBuilder {

    private final Query baseQuery;
    private final SortOrder orderType;
    private final String childKey;
    private final KeyedValueComparator valueComparator = new KeyedValueComparator();
    private final String[] childPath;
    /**
     * Sorts KeyedSnapshot items by raw value or by the child at childPath, through
     * KeyedValueComparator; any other order compares keys only.
     */
    private final Comparator orderComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((KeyedSnapshot) o1, (KeyedSnapshot) o2);
        }
        public int compareItems(KeyedSnapshot value1, KeyedSnapshot value2) {
            switch (orderType) {
                case BY_VALUE:
                    return valueComparator.compareKeyedValues(value1.getKeyedRawValue(), value2.getKeyedRawValue());
                case BY_CHILD: {
                    return valueComparator.compareKeyedValues(value1.getKeyedChild(childPath), value2.getKeyedChild(childPath));
                }
            }
            return value1.getKey().compareTo(value2.getKey());
        }
    };

    public QueryBuilder(Query base, SortOrder sortOrder, String sortChild) {
        baseQuery = base;
        orderType = sortOrder;
        childKey = sortChild;
        childPath = ValueUtils.splitPath(childKey);
    }

    /**
     * With an end snapshot, bounds the query at its order value and uses its key to break ties. A
     * Number is passed as a double via BigDecimal and is left unbounded if toBigDecimal returns
     * null. Without an end snapshot, only a previous-page query gets the fixed string bound.
     */
    private Query setEndAt(Query query, DataSnapshot end, boolean isPrevQuery) {
        if (end != null) {
            String endKey = end.getKey();
            Object endValue = extractOrderValue(end);
            if (endValue instanceof Boolean) {
                query = query.endAt((Boolean) endValue, endKey);
            } else if (endValue instanceof Number) {
                BigDecimal endNumber = ValueUtils.toBigDecimal((Number) endValue);
                if (endNumber != null) {
                    query = query.endAt(endNumber.doubleValue(), endKey);
                }
            } else if (endValue instanceof String) {
                query = query.endAt((String) endValue, endKey);
            } else {
                // if the data is not typed yet we query for null
                query = query.endAt(null, endKey);
            }
        } else if (isPrevQuery) {
            // only add default end if querying for previous page
            query = query.endAt("\uf8ff");
        }
        return query;
    }

    /**
     * Mirrors setEndAt; the default startAt(null) begins at the first item because null sorts
     * lowest in Realtime Database ordering.
     */
    private Query setStartAt(Query query, DataSnapshot start, boolean isNextPage) {
        if (start != null) {
            String startKey = start.getKey();
            Object startValue = extractOrderValue(start);
            if (startValue instanceof Boolean) {
                query = query.startAt((Boolean) startValue, startKey);
            } else if (startValue instanceof Number) {
                BigDecimal startNumber = ValueUtils.toBigDecimal((Number) startValue);
                if (startNumber != null) {
                    query = query.startAt(startNumber.doubleValue(), startKey);
                }
            } else if (startValue instanceof String) {
                query = query.startAt((String) startValue, startKey);
            } else {
                // if the data is not typed yet we query for null
                query = query.startAt(null, startKey);
            }
        } else if (isNextPage) {
            // only add default start if querying for next page
            query = query.startAt(null);
        }
        return query;
    }

    /**
     * Returns null for key ordering, a null snapshot, or a child path that is missing or passes
     * through a non-map value.
     */
    private Object extractOrderValue(DataSnapshot data) {
        if (data != null) {
            switch (orderType) {
                case BY_VALUE:
                    return data.getValue();
                case BY_CHILD: {
                    return ValueUtils.extractChild(data.getKey(), data.getValue(), childPath).getValue();
                }
            }
        }
        return null;
    }

    /**
     * Three cases: both bounds give a closed range with no limit; isPrevQuery reads the last
     * pageSize items at or before end; otherwise it reads the first pageSize items at or after
     * start. getRef drops any constraints already on the base query.
     */
    public Query buildQuery(DataSnapshot start, DataSnapshot end, boolean isPrevQuery, int pageSize) {
        switch (orderType) {
            case BY_VALUE:
            case BY_CHILD:
                Query query;
                if (orderType == SortOrder.BY_CHILD) {
                    query = baseQuery.getRef().orderByChild(childKey);
                } else {
                    query = baseQuery.getRef().orderByValue();
                }
                if (start != null && end != null) {
                    query = setStartAt(query, start, false);
                    query = setEndAt(query, end, false);
                } else if (isPrevQuery) {
                    query = setEndAt(query, end, true);
                    query = query.limitToLast(pageSize);
                } else {
                    query = setStartAt(query, start, true);
                    query = query.limitToFirst(pageSize);
                }
                return query;
        }
        // Key ordering passes keys directly as bounds, with no separate tie-break key.
        Query query = baseQuery.getRef().orderByKey();
        if (start != null && end != null) {
            query = query.startAt(start.getKey());
            query = query.endAt(end.getKey());
        } else if (isPrevQuery) {
            // Example: a previous page ending at key "k9" with pageSize 20 returns up to 20 keys,
            // the last of them "k9".
            query = query.endAt(end != null ? end.getKey() : "\uf8ff");
            query = query.limitToLast(pageSize);
        } else {
            query = query.startAt(start != null ? start.getKey() : "");
            query = query.limitToFirst(pageSize);
        }
        return query;
    }

    public Comparator getComparator() {
        return orderComparator;
    }
}
