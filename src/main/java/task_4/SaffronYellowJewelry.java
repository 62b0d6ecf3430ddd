package task_4;

class SaffronYellowJewelry extends AnimatedJewelry {

    SaffronYellowJewelry() {
        spriteIndex = 2;
        description = "Sắp xếp lại tất cả các hộp.";
        red = 228;
        green = 130;
        blue = 31;
    }

    void apply(GameCanvas board) {
        System.out.println("I am JewelrySaffronYellow");
        // The effect is delegated entirely to GameCanvas.shuffleBoard; no state is kept here.
        board.shuffleBoard();
    }

}
