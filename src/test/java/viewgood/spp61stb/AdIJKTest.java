/*
 * Reruns every AdTest test with the player core that core() names here.
 */
package viewgood.spp61stb;

/** AdTest's tests on PlayerExIJK and ADManagerIJK (player core 内置内核). */
public class AdIJKTest extends AdTest {
    @Override
    String core() {
        return "内置内核";
    }
}
