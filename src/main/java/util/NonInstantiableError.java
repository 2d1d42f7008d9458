package util;

/**
 * Error type that can only be created inside this package.
 */
final class NonInstantiableError extends Error
{
    private NonInstantiableError(byte marker)
    {
    }

    /**
     * Creates a new <tt>NonInstantiableError</tt> instance.
     */
    NonInstantiableError()
    {
        // Delegates to the private constructor; the byte argument is ignored.
        this((byte)0);
    }
}
