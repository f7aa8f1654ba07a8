/*
 * Describes a value class backed by one property: it stores that property's name and type and
 * answers the superclass's queries about property names and name-type pairs from this single pair.
 */
package descriptors;

import F4.Name;

import R3.Intrinsics;

import D3.MapUtils;
import D3.Pair;

import E3.CollectionUtils2;

import b5.KotlinType;

import java.util.List;

public final class InlineClassRepresentation<Type extends KotlinType> extends ValueClassRepresentation<Type> {
    private final Name underlyingPropertyName;
    private final Type underlyingType;

    public InlineClassRepresentation(Name underlyingPropertyName, Type underlyingType) {
        super(null);
        Intrinsics.e(underlyingPropertyName, "underlyingPropertyName");
        Intrinsics.e(underlyingType, "underlyingType");
        this.underlyingPropertyName = underlyingPropertyName;
        this.underlyingType = underlyingType;
    }

    @Override // descriptors.ValueClassRepresentation
    public boolean containsPropertyName(Name name) {
        Intrinsics.e(name, "name");
        return Intrinsics.areEqual(this.underlyingPropertyName, name);
    }

    @Override // descriptors.ValueClassRepresentation
    public List<Pair<Name, Type>> getPairs() {
        return CollectionUtils2.singletonList(MapUtils.pairOf(this.underlyingPropertyName, this.underlyingType));
    }

    public final Name getUnderlyingPropertyName() {
        return this.underlyingPropertyName;
    }

    public final Type getUnderlyingType() {
        return this.underlyingType;
    }

    /**
     * Lists both stored fields, for debugging output.
     */
    @Override
    public String toString() {
        return "InlineClassRepresentation(underlyingPropertyName=" + this.underlyingPropertyName + ", underlyingType=" + this.underlyingType + ')';
    }
}
