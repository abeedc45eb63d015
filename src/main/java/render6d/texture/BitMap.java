package render6d.texture;

/**
 * Bit set stored in chars, 16 bits per element.
 */
public final class BitMap
{
    char[] bits;
    char[] snapshot;
    int wordCount;

    public BitMap()
    {
        wordCount = 0;
        bits = null;
        snapshot = null;
    }

    public final void clear()
    {
        System.arraycopy(this.snapshot, 0, this.bits, 0, this.bits.length);
    }

    public final void allocate(int size)
    {
        // One spare word is always added: size 32 gives 3 words, and size 0 gives 1.
        this.wordCount = (size / 16 + 1);
        this.bits = new char[this.wordCount];
        // The snapshot is twice as long as bits, and clear copies only its first bits.length
        // words.
        this.snapshot = new char[this.wordCount * 2];
        int i = 0;
        while (i < this.wordCount * 2)
        {
            this.snapshot[i] = 0;
            i++;
        }
        clear();
    }

    public final void set(int index)
    {
        char[] words = this.bits;
        // Index 37 lands in word 2, bit 5.
        int wordIndex = index >>> 4;
        int current = this.bits[(index >>> 4)];
        char mask = (char)(1 << (index & 0xF));
        words[wordIndex] = (char)(mask | current);
    }

    public final int get(int index)
    {
        return this.bits[(index >>> 4)] & 1 << (index & 0xF);
    }
}
