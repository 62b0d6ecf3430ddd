/*
 * Groups the jewels outside AnimatedJewelry's shared slot rotation; it adds no state.
 */
package task_4;

abstract class PassiveJewelry extends Jewelry {

    public PassiveJewelry() {

    }
}
