package unnamed;

import java.util.Objects;

/**
 * Property backed by a single member (field, method or parameter), with an optional name override
 * and the annotations of its Java type.
 */
public class AnnotatedMember extends Property {
    
    protected final Annotations annotations;
    
    protected final Configuration2 member;
    
    protected final String name;
    
    private AnnotatedMember(final Configuration2 member, final String name, final Annotations annotations) {
        this.annotations = annotations;
        this.member = member;
        this.name = name;
    }
    
    /**
     * Uses the member's own name; annotations are null when javaType is null.
     */
    public static AnnotatedMember createFor(final JavaType<?> javaType,
                                           final Configuration2 member) {
        return new AnnotatedMember(member, member.getName(),
        javaType == null ? null : javaType.getAnnotations());
    }
    
    /**
     * Same as createFor, but the given name replaces the member's name.
     */
    public static AnnotatedMember createNamed(final JavaType<?> javaType,
                                             final Configuration2 member, final String name) {
        return new AnnotatedMember(member, name,
        javaType == null ? null : javaType.getAnnotations());
    }
    
    @Override
    public Configuration2 getPrimary() {
        // The index-0 parameter wins; otherwise the method, so this is null for fields and for
        // parameters at other indexes.
        Configuration2 indexZeroParameter = getIndexZeroParam();
        return indexZeroParameter == null ? this.asMethodMember() : indexZeroParameter;
    }
    
    @Override
    public FieldMember asFieldMember() {
        Configuration2 field = this.member;
        return field instanceof FieldMember ? (FieldMember) field : null;
    }
    
    @Override
    public MethodMember asMethodMember() {
        Configuration2 method = this.member;
        return method instanceof MethodMember ? (MethodMember) method : null;
    }
    
    @Override
    public ParameterMember getIndexZeroParam() {
        Configuration2 param = this.member;
        if (param instanceof ParameterMember) {
            final ParameterMember method = (ParameterMember) param;
            if (method.getIndex() == 0) {
                return (ParameterMember) this.member;
            }
        }
        return null;
    }
    
    @Override
    public Configuration2 getPreferredMember() {
        // Order of preference: field, then the index-1 parameter, then the method; null if none
        // applies.
        Configuration2 field = this.asFieldMember();
        if (field == null) {
            field = this.getIndexOneParam();
            if (field == null) {
                field = this.asMethodMember();
            }
        }
        return field;
    }
    
    @Override
    public String getName() {
        return this.name;
    }
    
    @Override
    public ParameterMember getIndexOneParam() {
        final Configuration2 param = this.member;
        if (param instanceof ParameterMember) {
            final ParameterMember method = (ParameterMember) param;
            if (method.getIndex() == 1) {
                return (ParameterMember) this.member;
            }
        }
        return null;
    }

    @Override
    public Accessor getAccessor() {
        // Always returns null, whether or not annotations are present.
        final Annotations annotations = this.annotations;
        if (annotations != null) {
            Objects.requireNonNull(annotations);
        }
        return null;
    }
    
    @Override
    public boolean isField() {
        return this.member instanceof FieldMember;
    }
    
    @Override
    public boolean isMethod() {
        return this.member instanceof MethodMember;
    }
    
    @Override
    public boolean hasIndexZeroParam() {return this.getIndexZeroParam() != null;}
    
    @Override
    public boolean hasIndexOneParam() {
        return this.getIndexOneParam() != null;
    }
    
    @Override
    public boolean isFallback() {return false;}

}
