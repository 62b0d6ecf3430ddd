package task_4;

class AzuryJewelry extends PassiveJewelry {

    AzuryJewelry() {
        spriteIndex = 7;
        description = "Tạm ngừng trong 5 giây.";
        red = 31;
        green = 193;
        blue = 228;
    }

    void apply(GameCanvas board) {
        System.out.println("I am JewelryAzury");
        // freezeStartTime is reset to now, marking the start of this effect.
        board.keysEnabled = false;
        board.freezeStartTime = System.currentTimeMillis();
    }

}
