/*
 * Reruns every PlayerExTest test with the player-core setting 内置内核 instead of 系统默认.
 */
package viewgood.spp61stb;

/** PlayerExTest's tests on PlayerExIJK (player core 内置内核), through the IJK stand-in. */
public class PlayerExIJKTest extends PlayerExTest {
    @Override
    String core() {
        return "内置内核";
    }
}
