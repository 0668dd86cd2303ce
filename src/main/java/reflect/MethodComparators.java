/*
 * Orders reflected Methods in two ways. nameStringComparator sorts by name, then by the full
 * toString signature for overloads. nameHashComparator sorts by name hash first and falls back to
 * nameStringComparator when the hashes are equal.
 */
package reflect;

import java.lang.reflect.Method;
import java.util.Comparator;

public abstract class MethodComparators {

    public static final Comparator nameHashComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            // Raw Comparator: any argument that is not a Method throws ClassCastException.
            return compareMethods((Method) o1, (Method) o2);
        }

        public int compareMethods(Method m1, Method m2) {
            int d1 = m1.getName().hashCode();
            int d2 = m2.getName().hashCode();
            if (d1 != d2) {
                // Returns -1 or 1 instead of d1 − d2, which could overflow for hashes of opposite
                // sign.
                if (d1 < d2) {
                    return -1;
                }
                return 1;
            }
            return MethodComparators.nameStringComparator.compare(m1, m2);
        }
    };
    public static final Comparator nameStringComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareMethods((Method) o1, (Method) o2);
        }

        public int compareMethods(Method m1, Method m2) {
            int d = m1.getName().compareTo(m2.getName());
            return d != 0 ? d : m1.toString().compareTo(m2.toString());
        }
    };

}
