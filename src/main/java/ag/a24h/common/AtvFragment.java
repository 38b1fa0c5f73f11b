package ag.a24h.common;

/**
 * Base of the TV content screens: a frame that opens content.
 */
public abstract class AtvFragment extends Base24hFragment implements Common {
}
