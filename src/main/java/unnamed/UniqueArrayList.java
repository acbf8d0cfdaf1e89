/*
 * Keeps each element at most once by checking contains, an equals-based linear scan, before every
 * insert. Both addAll forms return true even when nothing was added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 没有重复元素的列表
 *
 */
public class UniqueArrayList<E> extends ArrayList<E> {

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        int added = 0;
        for (E e : c) {
            if (!contains(e)) {
                // Offsetting by the count already inserted keeps accepted elements in the order of
                // c, and duplicates within c are dropped too.
                super.add(index + added, e);
                added++;
            }
        }
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        for (E e : c) {
            if (!contains(e)) {
                super.add(e);
            }
        }
        return true;
    }

    @Override
    public void add(int location, E object) {
        if (!contains(object)) {
            super.add(location, object);
        }
    }

    @Override
    public boolean add(E object) {
        return contains(object) ? false : super.add(object);
    }
}
