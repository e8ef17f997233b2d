/*
 * Stand-in for the host utility library's test marker (uber.*): a test class implements it to reach
 * methods guarded by ValidateUtils.callerImplements.
 */
package uber.core.junit.extension;

/**
 * Marker interface of unit tests.
 */
public interface UnitTest {
}
