/*
 * Generic list helpers driven by a one-method predicate. findFirst returns the first match in list
 * order, or null if none matches. filter returns a new list of the matches in their original
 * order.
 */
package app.scene.support;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public interface Predicate<T> {
        boolean test(T item);
    }

    public static <T> T findFirst(List<T> list, Predicate<T> predicate) {
        for (T item : list) {
            if (predicate.test(item)) {
                return item;
            }
        }
        return null;
    }

    public static <T> List<T> filter(List<T> list, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        for (T item : list) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
