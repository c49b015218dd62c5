/*
 * Exposes one Jackson annotated member (a field, a method or a constructor parameter) as a bean
 * property under a chosen name. Every role query classifies that single member by its runtime type
 * and, for methods, by parameter count: no parameters makes it the getter, exactly one makes it
 * the setter, and any other count makes it neither. The accessor and mutator lookups combine those
 * role queries in a fixed order of preference. The property is never reported as explicitly
 * included, and it has no wrapper name.
 */
package unnamed;

import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.introspect.AnnotatedParameter;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;
import java.util.Objects;

public class AnnotatedMember extends BeanPropertyDefinition {
    
    /**
     * Taken from the mapper config at creation, or null when there was no config; withName passes
     * it on unchanged.
     */
    protected final AnnotationIntrospector annotations;
    
    /**
     * There is only one wrapped member, so for a given instance at most one of the field,
     * constructor parameter, getter and setter lookups is non-null.
     */
    protected final com.fasterxml.jackson.databind.introspect.AnnotatedMember member;
    
    /**
     * The property name reported by both getName and getInternalName; it need not match the
     * member's own name.
     */
    protected final String name;
    
    /**
     * Private, so instances come only from the two factories and withName.
     */
    private AnnotatedMember(final com.fasterxml.jackson.databind.introspect.AnnotatedMember member, final String name,
            final AnnotationIntrospector annotations) {
        this.annotations = annotations;
        this.member = member;
        this.name = name;
    }
    
    /**
     * Uses the member's own name; annotations are null when config is null.
     */
    public static AnnotatedMember createFor(final MapperConfig<?> config,
                                           final com.fasterxml.jackson.databind.introspect.AnnotatedMember member) {
        return new AnnotatedMember(member, member.getName(),
        config == null ? null : config.getAnnotationIntrospector());
    }
    
    /**
     * Like createFor, except that the property name is the given one instead of member.getName().
     */
    public static AnnotatedMember createNamed(final MapperConfig<?> config,
                                             final com.fasterxml.jackson.databind.introspect.AnnotatedMember member, final String name) {
        return new AnnotatedMember(member, name,
        config == null ? null : config.getAnnotationIntrospector());
    }
    
    @Override
    public com.fasterxml.jackson.databind.introspect.AnnotatedMember getAccessor() {
        // The getter (no parameters) wins; otherwise the field, so this is null for constructor
        // parameters and for methods with other parameter counts.
        AnnotatedMethod getter = getGetter();
        // A one-parameter method gives null here, even though getMutator returns that same method
        // as the setter.
        return getter == null ? this.getField() : getter;
    }
    
    @Override
    public AnnotatedParameter getConstructorParameter() {
        return this.member instanceof AnnotatedParameter ? (AnnotatedParameter) this.member : null;
    }
    
    @Override
    public AnnotatedField getField() {
        return this.member instanceof AnnotatedField ? (AnnotatedField) this.member : null;
    }
    
    @Override
    public AnnotatedMethod getGetter() {
        if (this.member instanceof AnnotatedMethod) {
            final AnnotatedMethod method = (AnnotatedMethod) this.member;
            // Zero parameters marks a getter; a two-parameter method is neither getter nor setter,
            // so every lookup returns null for it.
            if (method.getParameterCount() == 0) {
                return method;
            }
        }
        return null;
    }
    
    @Override
    public com.fasterxml.jackson.databind.introspect.AnnotatedMember getMutator() {
        // Order of preference: constructor parameter, then the setter (one parameter), then the
        // field; null if none applies.
        com.fasterxml.jackson.databind.introspect.AnnotatedMember field = this.getConstructorParameter();
        if (field == null) {
            field = this.getSetter();
            if (field == null) {
                field = this.getField();
            }
        }
        return field;
    }
    
    @Override
    public String getName() {
        return this.name;
    }
    
    /**
     * A copy that keeps the member and annotations but carries the given name.
     */
    @Override
    public AnnotatedMember withName(String newName) {
        return new AnnotatedMember(this.member, newName, this.annotations);
    }

    @Override
    public String getInternalName() {
        // Same as the external name, so withName changes both.
        return getName();
    }
    
    @Override
    public AnnotatedMethod getSetter() {
        if (this.member instanceof AnnotatedMethod) {
            final AnnotatedMethod method = (AnnotatedMethod) this.member;
            if (method.getParameterCount() == 1) {
                return method;
            }
        }
        return null;
    }

    @Override
    public PropertyName getWrapperName() {
        final AnnotationIntrospector annotations = this.annotations;
        if (annotations != null) {
            Objects.requireNonNull(annotations);
        }
        return null;
    }
    
    @Override
    public boolean hasConstructorParameter() {
        // These type checks mirror the matching get methods, so each has method agrees with its
        // getter.
        return this.member instanceof AnnotatedParameter;
    }
    
    @Override
    public boolean hasField() {
        return this.member instanceof AnnotatedField;
    }
    
    @Override
    public boolean hasGetter() {return this.getGetter() != null;}
    
    @Override
    public boolean hasSetter() {
        return this.getSetter() != null;
    }
    
    /**
     * Always false, whatever annotations the member carries.
     */
    @Override
    public boolean isExplicitlyIncluded() {return false;}

}
