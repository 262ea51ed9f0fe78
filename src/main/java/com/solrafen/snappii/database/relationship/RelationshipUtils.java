package com.solrafen.snappii.database.relationship;

import com.google.common.collect.Iterables;
import com.solrafen.snappii.database.DataSource;

import java.util.ArrayList;
import java.util.List;

public class RelationshipUtils {

    /**
     * The fields of the data source that link its rows to their parents' rows.
     */
    public static List<String> getFieldsWithRelations(DataSource dataSource) {
        List<String> fields = new ArrayList<>();
        for (Relationship relationship : dataSource.getRelationships()) {
            // Only relationships where this data source is the child count, because only then is
            // the child id field one of its own fields.
            if (relationship.getChildDataSourceId() == dataSource.getId()) {
                fields.add(relationship.getChildIdField());
            }
        }
        return fields;
    }

    /**
     * The relationship, declared on either data source, whose parent is the one and child the
     * other; null when there is none.
     */
    public static Relationship getCommonRelationship(DataSource child, DataSource parent) {
        // Both lists are searched, the child's first, because a relationship may be declared on
        // either side. The first match wins, so when both declare it, the child's copy is
        // returned.
        for (Relationship relationship : Iterables.concat(child.getRelationships(), parent.getRelationships())) {
            if (relationship.getParentDataSourceId() == parent.getId()
                    && relationship.getChildDataSourceId() == child.getId()) {
                return relationship;
            }
        }
        return null;
    }
}
