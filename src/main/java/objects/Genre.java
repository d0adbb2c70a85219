/*
 * Holds a genre name with a count and builds comparators that order genres by name, then by count,
 * or by whichever of those two keys the caller lists first.
 */
package objects;

import java.util.Comparator;

public class Genre {
    private Integer count = 0;
    private String name = "";

    public Genre(String name, Integer count) {
        this.name = name;
        this.count = count;
    }


    /**
     * The order of the varargs sets the priority of the keys; with no keys every pair compares as
     * equal.
     */
    public static Comparator<Genre> getComparator(Genre.SortParameter... sortParameters) {
        return new Genre.GenreComparator(sortParameters);
    }

    public String getName() {
        return name;
    }

    public Integer getCount() {
        return count;
    }

    public enum SortParameter {
        TITLE_ASCENDING,
        NUMBER_ASCENDING
    }

    private static class GenreComparator implements Comparator<Genre> {
        private Genre.SortParameter[] parameters;

        private GenreComparator(Genre.SortParameter[] parameters) {
            this.parameters = parameters;
        }


        /**
         * Walks the keys in order and returns at the first one that differs. Names compare by
         * case-sensitive String.compareTo; counts compare by sign, so counts 5 and 3 give 5-3=2,
         * which returns 1 and puts the larger count later. If every key ties, the result is 0.
         */
        public int compare(Genre o1, Genre o2) {
            int comparison = 0;

            for (Genre.SortParameter parameter : parameters) {
                switch (parameter) {
                    case TITLE_ASCENDING:
                        comparison = o1.name.compareTo(o2.name);

                        if (comparison != 0) return comparison;
                        break;

                    case NUMBER_ASCENDING:
                        if (o1.count - o2.count > 0) {
                            return 1;
                        }

                        if (o1.count - o2.count < 0) {
                            return -1;
                        }
                        break;
                }
            }

            return comparison;

        }

    }
}
