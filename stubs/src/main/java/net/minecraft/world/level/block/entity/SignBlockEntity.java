// Stand-in for Minecraft's SignBlockEntity: a sign's front and back text.
package net.minecraft.world.level.block.entity;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    /** getText */
    public SignText m_277157_(boolean front) {
        return front ? frontText : backText;
    }

    /** setText */
    public boolean m_276956_(SignText text, boolean front) {
        if (front) {
            frontText = text;
        } else {
            backText = text;
        }
        return true;
    }
}
