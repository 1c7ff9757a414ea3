package unnamed;

public final class Slot {
    public int x;
    public int y;
    /**
     * Bit set read by the predicates below; each tests one bit, so flags 0x21 makes isSolid and
     * isClearable true.
     */
    public int flags;
    public Animation left;
    public Animation right;

    public final boolean isSolid() {
        return (this.flags & 0x20) != 0;
    }

    public final boolean isLocked() {
        return (this.flags & 0x40) != 0;
    }

    public final boolean isVisible() {
        // Inverted test: true when bit 0x10 is clear, so zero flags count as visible.
        return (this.flags & 0x10) == 0;
    }

    public final boolean isDead() {
        return (this.flags & 0x80) != 0;
    }

    public final boolean isClearable() {
        return (this.flags & 0x01) != 0;
    }

    public final boolean isBuildable() {
        return (this.flags & 0x02) != 0;
    }

    public final boolean isReady() {
        return (this.flags & 0x04) != 0;
    }
}
