/*
 * Declares what a function declaration exposes: modifier flags such as inline, suspend, operator,
 * tailrec, external, expect and actual, its container, its original, base and overridden
 * descriptors, and a way to derive changed copies. A copy is made by calling newCopyBuilder,
 * chaining Builder setters, then calling build(); substitute returns a version of the function for
 * the given substitutor.
 */
package descriptors;

import X4.CommandResultParser;

import X4.Kind;

import X4.TypeSubstitution;

import F4.Name;

import java.util.Collection;
import java.util.List;

public interface FunctionDescriptor extends CallableDescriptor {
    boolean isActual();

    boolean isExpect();

    boolean isExternal();

    boolean isInline();

    boolean isSuspend();

    /**
     * Every setter returns the builder, so changes chain and show up in the object returned by
     * build(); D carries the concrete descriptor type through the chain.
     */
    interface Builder<D extends FunctionDescriptor> {
        D build();

        Builder<D> makeHidden();

        Builder<D> makeSynthetic();

        Builder<D> setAnnotations(h4.Annotations annotations);

        Builder<D> setContainer(DeclarationDescriptor declarationDescriptor);

        Builder<D> setCopyOverrides();

        Builder<D> setDispatchReceiverParameter(ReceiverParameterDescriptor receiverParameterDescriptor);

        Builder<D> setExtensionReceiver(CallableDescriptor.ExtensionReceiver extensionReceiver);

        Builder<D> setKind(Kind kind);

        Builder<D> setModality(Modality modality);

        Builder<D> setName(Name name);

        Builder<D> setNullable(boolean z);

        Builder<D> setOriginal();

        Builder<D> setOwner(ReceiverParameterDescriptor receiverParameterDescriptor);

        Builder<D> setPreserveSourceElement();

        Builder<D> setReturnType(CallableDescriptor callableDescriptor);

        Builder<D> setSubstitution(TypeSubstitution typeSubstitution);

        Builder<D> setTypeParameters(List<TypeParameterDescriptor> list);

        Builder<D> setValueParameters(List<ValueParameterDescriptor> list);

        Builder<D> setVisibility(Visibility visibility);

        <V> Builder<D> putUserData(UserDataHolder.Key<V> key, V v);
    }

    @Override
    DeclarationDescriptor getContainer();

    FunctionDescriptor getBaseDescriptor();

    FunctionDescriptor getOriginal();

    /**
     * The element type is FunctionDescriptor, so callers can use the overridden functions without
     * casting.
     */
    @Override
    Collection<? extends FunctionDescriptor> getOverriddenDescriptors();

    boolean isOperator();

    boolean isTailrec();

    /**
     * The wildcard return type means build() on this builder yields some FunctionDescriptor
     * subtype, not a fixed one.
     */
    Builder<? extends FunctionDescriptor> newCopyBuilder();

    FunctionDescriptor substitute(CommandResultParser substitutor);
}
