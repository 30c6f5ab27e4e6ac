/*
 * Builds a static pool of three Tone objects from the sound ids, each with kIMDefaultVolume and
 * kIMMetaClass, and ends the array with a null entry.
 */
package apps.im;

import danger.audio.Tone;

interface IMSounds
{
	/**
	 * IMResources declares these three names with the same values as well.
	 */
	static final int kSoundDooropen = 1;
	static final int kSoundDoorslam = 2;
	static final int kSoundImrcv = 3;
	static final int kIMMetaClass = 0x10000;
	static final int kIMDefaultVolume = 100;
	Tone[] mIMTonePool = {
		new Tone( kSoundDooropen, false, false, kIMDefaultVolume, kIMDefaultVolume, 7, kIMMetaClass, 2, "Door Open", "AIM" ),
		new Tone( kSoundDoorslam, false, false, kIMDefaultVolume, kIMDefaultVolume, 7, kIMMetaClass, 2, "Door Slam", "AIM" ),
		new Tone( kSoundImrcv, false, false, kIMDefaultVolume, kIMDefaultVolume, 7, kIMMetaClass, 2, "Receive", "AIM" ),
		null
	};
}
