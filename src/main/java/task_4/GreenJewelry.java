package task_4;

class GreenJewelry extends AnimatedJewelry {

    GreenJewelry() {
        spriteIndex = 3;
        description = "Có thể nối một cặp để loại bỏ.";
        red = 63;
        green = 228;
        blue = 31;
    }

    void apply(GameCanvas board) {
        System.out.println("I am JewelryGreen");
        // The effect is delegated entirely to GameCanvas.showHint; no state is kept here.
        board.showHint();
    }
 

}
