/*
 * Serializes a PlayerConfig field by field through a Protocol and rebuilds one from it. read loops
 * over field headers until the stop marker, stores each known id whose wire type matches, skips
 * everything else, and then validates. write validates first, emits only fields that are present,
 * and ends with a field stop. Ids 1, 2, 4 and 6 to 9 are strings; ids 3 and 10 are i32 values
 * tracked with set flags; id 5 is an i32 mapped through ValueEnumHelper.
 */
package unnamed;

final class PlayerConfigStandardScheme extends StandardScheme
{
	@Override
	public final void read(final Protocol iprot, final Struct struct) throws ProtocolException
	{
		PlayerConfig config = (PlayerConfig)struct;
		FieldHeader field;
		iprot.readStructBegin();
		while (true)
		{
			// Each pass reads one field header. Every switch case ends in continue, so the loop
			// exits only on the stop type.
			field = iprot.readFieldBegin();
			// type 0 marks the end of the struct's fields
			if (field.type == 0)
				break;
			// field types: 8 = i32, 11 = string
			switch (field.id)
			{
				// A known id with an unexpected wire type is skipped rather than read, so a string
				// sent for id 3 leaves field3 and its set flag untouched.
				case 1:
					if (field.type == 11)
					{
						config.field1 = iprot.readString();
						continue;
					}
					ProtocolUtil.skip(iprot, field.type);
					continue;
				case 2:
					if (field.type == 11)
					{
						config.field2 = iprot.readString();
						continue;
					}
					ProtocolUtil.skip(iprot, field.type);
					continue;
				case 3:
					if (field.type == 8)
					{
						config.field3 = iprot.readI32();
						// An i32 has no null to mark absence, so the set flag records that the
						// field was read; write checks it for ids 3 and 10.
						config.setField3IsSet(true);
						continue;
					}
					ProtocolUtil.skip(iprot, field.type);
					continue;
				case 4:
					if (field.type == 11)
					{
						config.field4 = iprot.readString();
						continue;
					}
					ProtocolUtil.skip(iprot, field.type);
					continue;
				case 5:
					if (field.type == 8)
					{
						// The wire carries the enum's int value. findByValue turns it back into
						// the enum, and write reverses this with getValue().
						config.field5 = ValueEnumHelper.findByValue(iprot.readI32());
						continue;
					}
					ProtocolUtil.skip(iprot, field.type);
					continue;
				case 6:
					if (field.type == 11)
					{
						config.field6 = iprot.readString();
						continue;
					}
					ProtocolUtil.skip(iprot, field.type);
					continue;
				case 7:
					if (field.type == 11)
					{
						config.field7 = iprot.readString();
						continue;
					}
					ProtocolUtil.skip(iprot, field.type);
					continue;
				case 8:
					if (field.type == 11)
					{
						config.field8 = iprot.readString();
						continue;
					}
					ProtocolUtil.skip(iprot, field.type);
					continue;
				case 9:
					if (field.type == 11)
					{
						config.field9 = iprot.readString();
						continue;
					}
					ProtocolUtil.skip(iprot, field.type);
					continue;
				case 10:
					if (field.type == 8)
					{
						config.field10 = iprot.readI32();
						config.setField10IsSet(true);
						continue;
					}
					ProtocolUtil.skip(iprot, field.type);
					continue;
				// Unknown ids are skipped by their type, so input that carries extra fields still
				// reads.
				default:
					ProtocolUtil.skip(iprot, field.type);
					continue;
			}
		}
		iprot.readStructEnd();
		// Validation runs only after readStructEnd, so any problem it reports comes after the
		// struct's input has been fully consumed.
		config.validate();
	}

	@Override
	public final void write(final Protocol oprot, final Struct struct) throws ProtocolException
	{
		PlayerConfig config = (PlayerConfig)struct;
		// Because this runs before writeStructBegin, nothing has been written yet if validate
		// throws.
		config.validate();
		FieldDescriptor structDesc = PlayerConfig.STRUCT_DESC;
		oprot.writeStructBegin();
		// Fields 1, 5, 6 and 7 are written whenever they are non-null. Fields 2, 4, 8 and 9 also
		// need their set check. Fields 3 and 10 depend only on their flags.
		if (config.field1 != null)
		{
			oprot.writeFieldBegin(PlayerConfig.FIELD_1_DESC);
			oprot.writeString(config.field1);
		}
		if ((config.field2 != null) && (config.isField2Set()))
		{
			oprot.writeFieldBegin(PlayerConfig.FIELD_2_DESC);
			oprot.writeString(config.field2);
		}
		if (config.isField3Set())
		{
			oprot.writeFieldBegin(PlayerConfig.FIELD_3_DESC);
			oprot.writeI32(config.field3);
		}
		if ((config.field4 != null) && (config.isField4Set()))
		{
			oprot.writeFieldBegin(PlayerConfig.FIELD_4_DESC);
			oprot.writeString(config.field4);
		}
		if (config.field5 != null)
		{
			oprot.writeFieldBegin(PlayerConfig.FIELD_5_DESC);
			oprot.writeI32(config.field5.getValue());
		}
		if (config.field6 != null)
		{
			oprot.writeFieldBegin(PlayerConfig.FIELD_6_DESC);
			oprot.writeString(config.field6);
		}
		if (config.field7 != null)
		{
			oprot.writeFieldBegin(PlayerConfig.FIELD_7_DESC);
			oprot.writeString(config.field7);
		}
		if ((config.field8 != null) && (config.isField8Set()))
		{
			oprot.writeFieldBegin(PlayerConfig.FIELD_8_DESC);
			oprot.writeString(config.field8);
		}
		if ((config.field9 != null) && (config.isField9Set()))
		{
			oprot.writeFieldBegin(PlayerConfig.FIELD_9_DESC);
			oprot.writeString(config.field9);
		}
		if (config.isField10Set())
		{
			oprot.writeFieldBegin(PlayerConfig.FIELD_10_DESC);
			oprot.writeI32(config.field10);
		}
		// read's type-0 check stops on this marker.
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	private PlayerConfigStandardScheme()
	{
	}

	PlayerConfigStandardScheme(byte unused)
	{
		this();
	}
}
