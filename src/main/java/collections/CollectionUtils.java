/*
 * Merges two collections into an insertion-ordered set and gathers the non-empty member scopes
 * from an iterable.
 */
package collections;

import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope;

import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.jvm.internal.impl.utils.SmartList;

import java.util.Collection;
import java.util.LinkedHashSet;

public final class CollectionUtils {
    /**
     * other must be non-null. An empty other returns collection as is, even when it is null; a
     * null collection returns other itself; a LinkedHashSet collection is grown in place, so the
     * caller sees the change. Otherwise a new LinkedHashSet keeps first-seen order without
     * duplicates, e.g. [a, b, a] and [b, c] give [a, b, c].
     */
    public static final <T> Collection<T> union(Collection<? extends T> collection, Collection<? extends T> other) {
        Intrinsics.checkNotNullParameter(other, "collection");
        if (other.isEmpty()) {
            return (Collection<T>)collection;
        }
        if (collection == null) {
            return (Collection<T>)other;
        }
        if (collection instanceof LinkedHashSet) {
            ((LinkedHashSet) collection).addAll(other);
            return (Collection<T>)collection;
        }
        LinkedHashSet result = new LinkedHashSet(collection);
        result.addAll(other);
        return result;
    }

    public static final SmartList<MemberScope> collectNonEmptyScopes(Iterable<? extends MemberScope> scopes) {
        Intrinsics.checkNotNullParameter(scopes, "scopes");
        SmartList<MemberScope> result = new SmartList<>();
        for (Object element : scopes) {
            MemberScope scope = (MemberScope) element;
            // Compared by identity, so only the shared empty instance is skipped, along with
            // nulls.
            if (scope != null && scope != MemberScope.Empty.INSTANCE) {
                result.add(scope);
            }
        }
        return result;
    }
}
