/*
 * Compresses input with a PPMd model driven by the inherited state field. State 0 writes a
 * two-byte settings header, allocates the model and falls through into state 3. State 3 encodes
 * input on each call until the model returns 1. State 1 encodes input plus a no-argument
 * EncodeStep, and both paths end at state 2, where every later call returns 0.
 */
package ObmeLor;

class PpmdEncoder extends EncoderBase {
	private boolean flushed = false;
	private PpmdModel model;
	private int order = 16;
	private int memorySize = 64;

	public PpmdEncoder(int order, int mem) {
		this.order = order;
		this.memorySize = mem;
		output = new BitWriter();
		state = 0;
		totalBytes = 0;
		buffer = new byte[65535];
		writePos = 0;
		readPos = 0;
		reset();
	}

	public int encode(byte in[], int offset, int length) throws EncodeException {
		int num_bytes = 0;

		try {
			PpmdModel.EncodeStep estep;
			int result_val = 0;

			switch (state) {
			case 0:
				// write settings in a short
				int value = (order - 1) | ((memorySize - 1) << 4);
				value = 0xFFFF & value;
				output.writeBits(value & 0xFF, 8);
				output.writeBits((value >>> 8) & 0xFF, 8);

			    // init model
			    model = new PpmdModel(this.order, this.memorySize);
			    if (!model.allocate(0)) {
			      throw new EncodeException(153, "Memory allocation for PPMd failed!");
			    }
			    // There is no break here, so the first call also encodes its input in case 3.
			    state = 3;
			case 3:
				// Marks that the header has been written, so case 1 does not write it again.
				flushed = true;
				num_bytes = readInput(in, offset, length);
				estep = model.new EncodeStep(this);
				result_val = model.encode(estep, output);
				if (result_val == 1) {
					state = 2;
				}
				break;
			case 1:
				if (!flushed) {
					// write settings in a short
					value = (order - 1) | ((memorySize - 1) << 4);
					value = 0xFFFF & value;
					output.writeBits(value & 0xFF, 8);
					output.writeBits((value >>> 8) & 0xFF, 8);
				}
				// Covers reaching state 1 without the model built in case 0.
				if (model == null) {
				    // init model
				    model = new PpmdModel(this.order, this.memorySize);
				    if (!model.allocate(0)) {
				      throw new EncodeException(153,
				          "Memory allocation for PPMd failed!");
				    }
				}
				num_bytes = readInput(in, offset, length);
				model.encode(model.new EncodeStep(this), output);
				estep = model.new EncodeStep();
				model.encode(estep, output);

				state = 2;
				flushed = false;
				break;
			case 2:
				// Nothing is read, so the caller sees 0 bytes consumed once encoding has ended.
				return 0;
			}
		}
		catch (EncodeException e) {
			throw e;
		}
		catch (Exception e) {
			// Every other failure becomes code 101, and the cause is not kept.
			throw new EncodeException(101,
					"Error encoding data.");
		}

		return num_bytes;
	}
}
