// Stand-in for the AMap search SDK (com.amap.api.services.poisearch): POI search. The app only makes
// a query (keyword, category, city) and searches nothing with it, so only the query is here.
package com.amap.api.services.poisearch;

public class PoiSearch {

    /**
     * AMap's PoiSearch is built from a Context and a Query and runs the search; this one cannot be
     * created at all.
     */
    private PoiSearch() {
    }

    public static class Query {

        private final String query;
        private final String category;
        private final String city;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }
    }
}
