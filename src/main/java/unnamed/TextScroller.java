/*
 * Lays out lines of text in a fixed-size view and draws them through an MIDP Graphics with
 * automatic scrolling. addText measures or wraps each string and grows contentWidth and
 * contentHeight. Each draw call first advances the scroll offsets by the steps from setStep, after
 * any pause counted in draw calls, then draws the lines that reach into the view inside a narrowed
 * clip. Flags choose unwrapped or wrapped text, side-by-side or stacked layout, and wrapping or
 * clamped scrolling. setViewHeight reads contentHeight, so it belongs after the text is added.
 */
package unnamed;

import hg.HG;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextScroller {
    /**
     * Bit 0x1 keeps text unwrapped, 0x5 also lays those strings side by side, and 0x2 makes the
     * scroll offsets wrap around.
     */
    private int flags;

    int width;
    public int height;

    /**
     * While either size is 0, draw returns at once, which also keeps the remainder in wrapping
     * mode from dividing by zero.
     */
    private int contentWidth;
    public int contentHeight;

    /**
     * Pixel offsets of the view into the content, advanced by stepX and stepY on each unpaused
     * draw.
     */
    private int scrollX;
    int scrollY;

    private int stepX;
    private int stepY;

    /**
     * Number of unpaused draw calls to wait on each axis before scrolling resumes.
     */
    private int pauseX;
    private int pauseY;

    /**
     * Parallel vectors: each line's int array holds alignment bits at 0, width at 1, height at 2,
     * font at 3, and further drawText arguments at 4 to 6.
     */
    private Vector lines;
    private Vector lineAttributes;

    public TextScroller(int width, int height, int flags) {
        this.flags = flags;

        this.width = width;
        this.height = height;

        this.lines = new Vector(10, 10);
        this.lineAttributes = new Vector(10, 10);
    }

    private TextScroller() {}

    /**
     * The caller's attributes array is stored as given and gets the measured width and height at
     * indexes 1 and 2. In unwrapped mode each call therefore needs its own array, or earlier lines
     * take on later sizes. Wrapped lines all share one array and are recorded as the view's width.
     */
    public final void addText(String text, int[] attributes) {
        int fontHeight = Sprites.fontHeight(attributes[3]);

        if ((flags & 0x1) == 0x1) {
            this.lines.addElement(text);
            this.lineAttributes.addElement(attributes);

            int textWidth = Sprites.getFont(attributes[3]).stringWidth(text);
            attributes[1] = textWidth;
            attributes[2] = fontHeight;

            // Side-by-side layout adds widths and keeps the tallest height; for example, strings
            // 40 and 30 wide give contentWidth 70.
            if ((flags & 0x5) == 0x5) {
                this.contentWidth += textWidth;
                this.contentHeight = Math.max(this.contentHeight, fontHeight);
            } else {
                this.contentWidth = Math.max(this.contentWidth, textWidth);
                this.contentHeight += fontHeight;
            }
        } else {
            String[] wrappedLines = Sprites.wrapText(text, Sprites.getFont(attributes[3]), this.width);
            int lineWidth;

            attributes[1] = lineWidth = this.width;
            attributes[2] = fontHeight;

            for (int i = 0; i < wrappedLines.length; i++) {
                this.lines.addElement(wrappedLines[i]);
                this.lineAttributes.addElement(attributes);
                this.contentHeight += fontHeight;
            }

            this.contentWidth = Math.max(this.contentWidth, lineWidth);
        }
    }

    /**
     * Anchor bits use the Graphics values HCENTER (1), RIGHT (8), VCENTER (2) and BOTTOM (32) to
     * move the view's top-left corner.
     */
    public final void draw(Graphics graphics, int drawX, int drawY, int anchor) {
        if (this.contentWidth == 0 || this.contentHeight == 0) {
            return;
        }

        if (anchor != 0) {
            if ((anchor & 0x1) == 0x1) {
                drawX -= this.width / 2;
            } else if ((anchor & 0x8) == 0x8) {
                drawX -= this.width;
            }

            if ((anchor & 0x2) == 0x2) {
                drawY -= this.height / 2;
            } else if ((anchor & 0x20) == 0x20) {
                drawY -= this.height;
            }
        }

        if (!HG.isPaused()) {
            // Horizontal scrolling runs only when the content is wider than the view; vertical
            // scrolling runs whenever pauseY has run out.
            if (this.contentWidth > this.width) {
                if (this.pauseX > 0) {
                    this.pauseX--;
                } else {
                    this.scrollX += this.stepX;
                }
            }

            if (this.pauseY > 0) {
                this.pauseY--;
            } else {
                this.scrollY += this.stepY;
            }

            if ((this.flags & 0x2) == 0x2) {
                // The Java remainder keeps the sign, so negative offsets are shifted up; for
                // example, scrollX -5 with contentWidth 100 becomes 95.
                this.scrollX = this.scrollX % this.contentWidth;
                this.scrollY = this.scrollY % this.contentHeight;

                if (this.scrollX < 0) {
                    this.scrollX += this.contentWidth;
                }

                if (this.scrollY < 0) {
                    this.scrollY += this.contentHeight;
                }
            } else if ((this.flags & 0x1) == 0x1) {
                // Unwrapped text that scrolls past its end restarts at -contentWidth, so it is
                // drawn contentWidth pixels further right and travels back into view.
                if (this.scrollX > this.contentWidth) {
                    this.scrollX = -this.contentWidth;
                }
            } else {
                // Without either flag the offsets are kept in range by Sprites.clamp against the
                // content size minus the view size.
                this.scrollX = Sprites.clamp(this.scrollX, this.contentWidth - this.width);
                this.scrollY = Sprites.clamp(this.scrollY, this.contentHeight - this.height);
            }
        }

        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipHeight = graphics.getClipHeight();
        int clipWidth = graphics.getClipWidth();

        // The clip becomes the overlap of the current clip and the view, and the old clip is
        // restored after drawing.
        int newClipX = Math.max(clipX, drawX);
        int newClipY = Math.max(clipY, drawY);
        int newClipWidth = Math.min(clipX - drawX + clipWidth, this.width);
        int newClipHeight = Math.min(clipY - drawY + clipHeight, this.height);

        if (newClipWidth <= 0 || newClipHeight <= 0) {
            return;
        }

        graphics.setClip(newClipX, newClipY, newClipWidth, newClipHeight);

        // With no horizontal step, lines are stacked starting scrollY above the clip top; lines
        // entirely above are skipped, and the loop breaks once the running height passes scrollY
        // plus height.
        if (this.stepX == 0) {
            int limit0 = this.scrollY;
            int limit1 = limit0 + this.height;

            int totalHeight = -limit0;

            for (int i = 0; i < this.lines.size(); i++) {
                Object line = this.lines.elementAt(i);
                int[] lineAttributes = (int[]) this.lineAttributes.elementAt(i);

                if (totalHeight + lineAttributes[2] < 0) {
                    totalHeight += lineAttributes[2];
                } else {
                    int currentY = newClipY + totalHeight;

                    if (line instanceof String) {
                        int textX;
                        int textAnchor;

                        // Bit 0x8 right-aligns with anchor 24 (RIGHT|TOP), bit 0x1 centres with 17
                        // (HCENTER|TOP), and anything else left-aligns with 20 (LEFT|TOP).
                        switch (lineAttributes[0] & 0xd) {
                        case 0x8:
                            textAnchor = 24;

                            if (this.scrollY <= 0 && this.height >= this.contentHeight - this.scrollY) {
                                textX = newClipX + newClipWidth;
                            } else {
                                textX = newClipX + newClipWidth;
                            }
                            break;

                        case 0x1:
                            textAnchor = 17;

                            // Centred text moves one pixel right unless the view is at or above
                            // the top and shows all of the content.
                            if (this.scrollY <= 0 && this.height >= this.contentHeight - this.scrollY) {
                                textX = newClipX + newClipWidth / 2;
                            } else {
                                textX = newClipX + newClipWidth / 2 + 1;
                            }
                            break;

                        default:
                            textAnchor = 20;
                            textX = newClipX;
                        }

                        Sprites.drawText(graphics, textX, currentY, (String) line, lineAttributes[3], textAnchor, lineAttributes[4], lineAttributes[5], lineAttributes[6]);
                    }

                    totalHeight += lineAttributes[2];

                    if (totalHeight > limit1) {
                        break;
                    }
                }
            }
        } else {
            // With a horizontal step, strings are placed side by side starting scrollX to the left
            // of the clip, and the loop breaks after passing the view's right edge.
            int limit0 = this.scrollX;
            int limit1 = limit0 + this.width;

            int totalWidth = -limit0;

            for (int i = 0; i < this.lines.size(); i++) {
                Object line = this.lines.elementAt(i);
                int[] lineAttributes = (int[]) this.lineAttributes.elementAt(i);

                if (totalWidth + lineAttributes[1] < 0) {
                    totalWidth += lineAttributes[1];
                } else {
                    int currentY = newClipY;

                    if (line instanceof String) {
                        int textX;
                        int textAnchor;

                        switch (lineAttributes[0] & 0xd) {
                        case 0x8:
                            textX = newClipX + newClipWidth;
                            textAnchor = 24;
                            break;

                        case 0x1:
                            textX = newClipX + newClipWidth / 2;
                            textAnchor = 17;
                            break;

                        default:
                            textX = newClipX;
                            textAnchor = 20;
                        }

                        // Text wider than the view scrolls from its left edge
                        if (this.width < this.contentWidth) {
                            textX = totalWidth + newClipX;
                            textAnchor = 20;
                        }

                        Sprites.drawText(graphics, textX, currentY, (String) line, lineAttributes[3], textAnchor, lineAttributes[4], lineAttributes[5], lineAttributes[6]);
                    }

                    totalWidth += lineAttributes[1];

                    if (totalWidth > limit1) {
                        break;
                    }
                }
            }
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Holds horizontal scrolling for 30 unpaused draw calls and lets vertical scrolling start at
     * once.
     */
    public final void resetPause() {
        this.pauseX = 30;
        this.pauseY = 0;
    }

    public final void setStep(int dx, int dy) {
        this.stepX = dx;
        this.stepY = dy;
    }

    /**
     * Limits the view to the content height and never below 0; for example, content 40 with a
     * request of 60 gives 40.
     */
    public final void setViewHeight(int height) {
        this.height = Math.min(this.contentHeight, height);
        this.height = Math.max(this.height, 0);
    }
}
