package task_4;

class SmaltJewelry extends AnimatedJewelry {

    SmaltJewelry() {
        spriteIndex = 4;
        description = "Tăng 10 giây.";
        red = 31;
        green = 36;
        blue = 228;
    }

    void apply(GameCanvas board) {
        System.out.println("I am JewelrySmalt");
        board.timeLeft += 10;
        // timeLeft is capped at timeMax, so a nearly full timer gains less than 10.
        if (board.timeLeft >= board.timeMax) {
            board.timeLeft = board.timeMax;
        }
    }

}
