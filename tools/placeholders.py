# Makes blank placeholders for the missing art (flat PNGs in the game's .bin layout) and sounds (empty MIDI, silent WAVs).
import os, struct, zlib

OUT = "src/main/resources/res"
BLACK = (0, 0, 0, 255)   # opaque black, for the full-screen 176x208 images
CLEAR = (0, 0, 0, 0)     # fully transparent, for everything else

# path under /res/ -> (width, height); sizes from ../shared/resources.md
IMAGES = {
    "LOGO": (176, 208), "logo1": (176, 208), "open/0": (176, 208), "open/1": (84, 20),
    **{"open/h%d" % i: (7, 8) for i in range(7)},
    "menu": (132, 196), "img/1": (176, 208), "menu1": (55, 90), "menu2": (69, 116),
    "MS": (75, 13), "ktm": (54, 29), "MF": (59, 128),
    "BB": (32, 16), "WB": (32, 16), "Li": (156, 2), "PN": (35, 7), "score": (80, 8),
    "GL": (91, 152), "BG2": (176, 208), "FP": (86, 36), "title": (176, 30),
    "SN": (64, 7), "timpPace": (7, 4),
    "d": (88, 22), "k": (24, 32), "wen": (1, 1),
    **{"figs%d" % i: (256, 16) for i in range(1, 5)},
    "1": (176, 55), "2": (176, 170),
    "BestSource": (72, 16), "ACT": (38, 195), "Arrow": (36, 9),
    "jewelries": (96, 12), "HB": (24, 12), "PA": (176, 30),
    "img/BG2": (176, 208), "img/BG3": (176, 208), "img/BG4": (176, 208),
    "guan": (30, 5), "bo": (352, 32), "img/pause": (128, 64), "zhu": (68, 19),
    **{"img/d%d" % i: (22, 18) for i in range(1, 5)},
}


def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))


def png(w, h, rgba):
    """A w x h PNG (8-bit RGBA, no interlace) filled with one colour."""
    row = b"\0" + bytes(rgba) * w  # filter byte 0 (None), then the pixels
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h, 9)) + chunk(b"IEND", b""))


def to_bin(p):
    """The layout GameCanvas.loadImage reads: big-endian L, then PNG bytes 8..L-1,
    with PNG bytes L>>2 .. (L>>2)+3 XORed with the 4 big-endian bytes of L."""
    L = len(p)
    b = bytearray(p)
    for k, x in enumerate(struct.pack(">I", L)):
        b[(L >> 2) + k] ^= x
    return struct.pack(">I", L) + bytes(b[8:])


def midi():
    """Standard MIDI file, format 0, one track holding only End-of-Track."""
    track = b"\x00\xff\x2f\x00"
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track


def wav(rate=8000, ms=10):
    """PCM WAV, mono 16-bit, ms milliseconds of silence."""
    data = b"\0\0" * (rate * ms // 1000)
    fmt = struct.pack("<HHIIHH", 1, 1, rate, rate * 2, 2, 16)
    return (b"RIFF" + struct.pack("<I", 4 + 8 + len(fmt) + 8 + len(data)) + b"WAVE"
            + b"fmt " + struct.pack("<I", len(fmt)) + fmt + b"data" + struct.pack("<I", len(data)) + data)


def write(rel, data):
    path = os.path.join(OUT, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


if __name__ == "__main__":
    for name, (w, h) in IMAGES.items():
        write(name + ".bin", to_bin(png(w, h, BLACK if (w, h) == (176, 208) else CLEAR)))
    write("soundnew/midi123.mid", midi())
    write("soundnew/2.wav", wav())
    write("soundnew/3.wav", wav())
    print("wrote %d images and 3 sounds under %s" % (len(IMAGES), OUT))
