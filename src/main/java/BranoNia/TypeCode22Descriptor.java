package BranoNia;

/**
 * Descriptor with type code 22.
 */
class TypeCode22Descriptor
    extends DescriptorBase {
        
    /**
     * Only the type code differs from DescriptorBase.
     */
    public TypeCode22Descriptor()
    {
        typeCode = 22;
    }
    
}
