package com.solrafen.snappii.database.relationship;

import com.google.common.collect.Iterables;
import com.solrafen.snappii.database.DataSource;

public class RelationshipUtils {

    /**
     * The relationship, declared on either data source, whose parent is the one and child the
     * other; null when there is none.
     */
    public static Relationship getCommonRelationship(DataSource child, DataSource parent) {
        for (Relationship relationship : Iterables.concat(child.getRelationships(), parent.getRelationships())) {
            if (relationship.getParentDataSourceId() == parent.getId()
                    && relationship.getChildDataSourceId() == child.getId()) {
                return relationship;
            }
        }
        return null;
    }
}
