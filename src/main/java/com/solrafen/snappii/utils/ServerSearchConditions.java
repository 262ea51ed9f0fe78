package com.solrafen.snappii.utils;

import com.solrafen.snappii.config.WhereItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A server filter with the user's values put in: the where items and the request parameters sent
 * with a query.
 */
public class ServerSearchConditions {
    /**
     * Both start empty and are filled in place. The fields are final, but the collections can
     * still change.
     */
    public final Map<String, String> requestParams = new HashMap<>();
    public final List<WhereItem> whereItems = new ArrayList<>();
}
