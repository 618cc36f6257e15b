package base;

/**
 * What every screen's presenter may call back.
 */
public interface BaseView {
}
