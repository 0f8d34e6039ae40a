/* Stand-in for the early-access XML binding runtime that org.miribex.xml is written against (no registry serves it). */
package javax.xml.bind;

import java.util.AbstractList;
import java.util.List;

/** Lists that check every item put into them, and optionally mark their owner as changed. */
public class PredicatedLists {
    /** Throws (an unchecked exception) for an item that may not be in the list. */
    public interface Predicate {
        void check(Object ob);
    }

    /** A view of list whose added or replaced items are checked. */
    public static List create(ValidatableObject owner, Predicate pred, List list) {
        return new PredicatedList(null, pred, list);
    }

    /** As create, and every change also invalidates owner. */
    public static List createInvalidating(ValidatableObject owner, Predicate pred, List list) {
        return new PredicatedList(owner, pred, list);
    }

    private static class PredicatedList extends AbstractList {
        private final ValidatableObject owner;
        private final Predicate pred;
        private final List list;

        PredicatedList(ValidatableObject owner, Predicate pred, List list) {
            this.owner = owner;
            this.pred = pred;
            this.list = list;
        }

        public Object get(int i) {
            return list.get(i);
        }

        public int size() {
            return list.size();
        }

        public Object set(int i, Object ob) {
            pred.check(ob);
            changed();
            return list.set(i, ob);
        }

        public void add(int i, Object ob) {
            pred.check(ob);
            changed();
            list.add(i, ob);
        }

        public Object remove(int i) {
            changed();
            return list.remove(i);
        }

        private void changed() {
            if (owner != null)
                owner.invalidate();
        }
    }
}
