/*
 * A two-mode MultiModeButton showing string 94 in mode 0 and string 92 in mode 1, switched via
 * SetSwitchMode or SetResumeMode.
 */
package apps.telephone;

import danger.ui.Bitmap;

class SwitchResumeButton extends MultiModeButton implements Resources
{
  static final Bitmap[] sBitmaps = new Bitmap[2];
  static final String[] sStrings = {
    Telephone.sMe.getString(94),
    Telephone.sMe.getString(92)
  };

  void SetSwitchMode() { SetMode(0); }
  void SetResumeMode() { SetMode(1); }

  SwitchResumeButton() {
    super(sBitmaps, sStrings);
  }
}
