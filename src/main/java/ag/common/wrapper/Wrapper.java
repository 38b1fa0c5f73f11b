package ag.common.wrapper;

/**
 * Base of the static bridges to platform and outside services.
 */
public abstract class Wrapper {
}
