// Stand-in for Realm's RealmQuery: conditions over the stored objects of one model class,
// joined by and unless or() comes between them, with beginGroup/endGroup as brackets (see
// Realm.java).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * The conditions are lambdas that read fields by reflection, and findAll tests them one object at
 * a time against a copy of the store's list taken when it runs. Realm instead evaluates the query
 * in its native core and returns live results that follow later writes. Here the results are a
 * fixed list, so objects stored or changed after findAll don't show in them.
 */
public class RealmQuery<E> {

    private final Class<E> clazz;
    // Each group is a list of alternatives; each alternative is a list of conditions that must
    // all hold.
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.push(newGroup());
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<Predicate<Object>>());
        return group;
    }

    private static boolean test(List<List<Predicate<Object>>> group, Object object) {
        for (List<Predicate<Object>> alternative : group) {
            boolean all = true;
            for (Predicate<Object> condition : alternative) {
                all &= condition.test(object);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private RealmQuery<E> matching(String fieldName, final Predicate<Object> value) {
        final Field field = Realm.field(clazz, fieldName);
        return add(object -> value.test(Realm.read(field, object)));
    }

    private RealmQuery<E> equal(String fieldName, final Object expected) {
        return matching(fieldName, value -> value instanceof Number && expected instanceof Number
                ? ((Number) value).longValue() == ((Number) expected).longValue()
                : Objects.equals(value, expected));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return matching(fieldName, Objects::isNull);
    }

    /**
     * An empty string or list; null is not empty.
     */
    public RealmQuery<E> isEmpty(String fieldName) {
        return matching(fieldName, value -> value instanceof String && ((String) value).isEmpty()
                || value instanceof Collection && ((Collection<?>) value).isEmpty());
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        final List<List<Predicate<Object>>> group = groups.pop();
        return add(object -> test(group, object));
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<Predicate<Object>>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        final Field field = Realm.field(clazz, fieldName);
        Comparator<Object> byField = Comparator.comparing(object -> (Comparable<Object>) Realm.read(field, object),
                Comparator.nullsFirst(Comparator.<Comparable<Object>>naturalOrder()));
        order = sortOrder == Sort.ASCENDING ? byField : byField.reversed();
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (Object object : Realm.snapshot(clazz)) {
            if (test(groups.getLast(), object)) {
                found.add((E) object);
            }
        }
        if (order != null) {
            found.sort((Comparator<E>) order);
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }
}
