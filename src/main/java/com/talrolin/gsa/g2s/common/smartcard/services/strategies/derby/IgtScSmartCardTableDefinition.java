/*
 * Maps smart card records to a Derby table and builds and binds the SQL used to read, update and
 * delete them. The constructor registers one column definition per stored field. That order fixes
 * the column order in every generated SELECT and UPDATE and the bind positions used to fill them.
 * Typed getters read one row of a ResultSet by looking up a column definition by its class,
 * rewrapping stored longs as G2sMeterValue or G2sAmount. Delete and update statements are prepared
 * lazily on first request, cached in fields shared across threads, and closed and cleared by
 * shutdown so the next request prepares them again.
 */
package com.talrolin.gsa.g2s.common.smartcard.services.strategies.derby;

import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCard;
import com.radblue.common.derby.DerbyDatabaseDefinition;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.core.types.G2sMeterValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import uber.core.utils.jdbc.JDBCUtil;
import uber.prime.types.UberStringBuilder;

/**
 * Each instance owns its cached prepared statements, so callers should ask for a statement through
 * the make methods and fill it through the matching prepare method, never binding positions
 * themselves.
 */
public final class IgtScSmartCardTableDefinition extends DerbyDatabaseDefinition<IgtScSmartCard>
{
	/**
	 * The only table name the constructor assigns, so every generated statement targets this
	 * table.
	 */
	private static final String                DEFAULT_TABLE_NAME       = "smartCard";
	/**
	 * Created under the object lock in makeDeleteStatement; volatile so a null written by shutdown
	 * is seen by other threads.
	 */
	private volatile PreparedStatement         deleteStatement;
	/**
	 * Cached statement that deletes by id number rather than by serial number; created and cleared
	 * like deleteStatement.
	 */
	private volatile PreparedStatement         deleteStatementByIdNumber;
	private final String                       tableName;
	/**
	 * Cached UPDATE statement whose bind order must match prepareUpdateStatement; created and
	 * cleared like deleteStatement.
	 */
	private volatile PreparedStatement         updateStatement;

	public IgtScSmartCardTableDefinition()
	{
		super();

		this.tableName = IgtScSmartCardTableDefinition.DEFAULT_TABLE_NAME;
		// Registration order here becomes column order in the generated SQL. Serial number is
		// first, but update binding skips it and binds it last, so reordering is fine as long as
		// makeUpdateSql and prepareUpdateStatement still iterate the same list.
		this.add( new SerialNumberColumnDef() );
		this.add( new TransactionIdColumnDef() );
		this.add( new WriteCountColumnDef() );
		this.add( new AutoTransferColumnDef() );
		this.add( new AutoTransferAmtColumnDef() );
		this.add( new AutoTransferThresholdAmtColumnDef() );
		this.add( new CashableBalanceAmtColumnDef() );
		this.add( new PromoBalanceAmtColumnDef() );
		this.add( new NonCashBalanceAmtColumnDef() );
		this.add( new CardBlockedColumnDef() );
		this.add( new CashlessEnabledColumnDef() );
		this.add( new IdNumberColumnDef() );
		this.add( new MaxBalanceAmtColumnDef() );
		this.add( new MaxBalanceExceededColumnDef() );
		this.add( new MaxTransferAmtColumnDef() );
		this.add( new PinColumnDef() );
		this.add( new PinLockedColumnDef() );
		this.add( new PinRequiredColumnDef() );
	}

	public boolean getAutoTransfer( final ResultSet rs ) throws SQLException
	{
		final AutoTransferColumnDef columnDef = this.getColumnDef( AutoTransferColumnDef.class );
		return columnDef.getValue( rs );
	}

	/**
	 * Amounts are stored as plain longs, and each amount getter rebuilds the meter value from that
	 * long.
	 */
	public G2sMeterValue getAutoTransferAmt( final ResultSet rs ) throws SQLException
	{
		final AutoTransferAmtColumnDef columnDef = this.getColumnDef( AutoTransferAmtColumnDef.class );
		return G2sMeterValue.getInstance( columnDef.getValue( rs ) );
	}

	public G2sMeterValue getAutoTransferThresholdAmt( final ResultSet rs ) throws SQLException
	{
		final AutoTransferThresholdAmtColumnDef columnDef = this.getColumnDef( AutoTransferThresholdAmtColumnDef.class );
		return G2sMeterValue.getInstance( columnDef.getValue( rs ) );
	}

	/**
	 * The balance is split across three long columns and reassembled here; a row holding cashable
	 * 500, promo 20 and non-cash 0 yields G2sAmount.getInstance( 500, 20, 0 ).
	 */
	public G2sAmount getBalanceAmt( final ResultSet rs ) throws SQLException
	{
		final long cashable = this.getColumnDef( CashableBalanceAmtColumnDef.class ).getValue( rs );
		final long promo = this.getColumnDef( PromoBalanceAmtColumnDef.class ).getValue( rs );
		final long nonCash = this.getColumnDef( NonCashBalanceAmtColumnDef.class ).getValue( rs );

		return G2sAmount.getInstance( cashable, promo, nonCash );
	}

	public boolean getCardBlocked( final ResultSet rs ) throws SQLException
	{
		final CardBlockedColumnDef columnDef = this.getColumnDef( CardBlockedColumnDef.class );
		return columnDef.getValue( rs );
	}

	public boolean getCashlessEnabled( final ResultSet rs ) throws SQLException
	{
		final CashlessEnabledColumnDef columnDef = this.getColumnDef( CashlessEnabledColumnDef.class );
		return columnDef.getValue( rs );
	}

	public String getIdNumber( final ResultSet rs ) throws SQLException
	{
		final IdNumberColumnDef columnDef = this.getColumnDef( IdNumberColumnDef.class );
		return columnDef.getValue( rs );
	}

	public G2sMeterValue getMaxBalanceAmt( final ResultSet rs ) throws SQLException
	{
		final MaxBalanceAmtColumnDef columnDef = this.getColumnDef( MaxBalanceAmtColumnDef.class );
		return G2sMeterValue.getInstance( columnDef.getValue( rs ) );
	}

	public boolean getMaxBalanceExceeded( final ResultSet rs ) throws SQLException
	{
		final MaxBalanceExceededColumnDef columnDef = this.getColumnDef( MaxBalanceExceededColumnDef.class );
		return columnDef.getValue( rs );
	}

	public G2sMeterValue getMaxTransferAmt( final ResultSet rs ) throws SQLException
	{
		final MaxTransferAmtColumnDef columnDef = this.getColumnDef( MaxTransferAmtColumnDef.class );
		return G2sMeterValue.getInstance( columnDef.getValue( rs ) );
	}

	public String getPin( final ResultSet rs ) throws SQLException
	{
		final PinColumnDef columnDef = this.getColumnDef( PinColumnDef.class );
		return columnDef.getValue( rs );
	}

	public boolean getPinLocked( final ResultSet rs ) throws SQLException
	{
		final PinLockedColumnDef columnDef = this.getColumnDef( PinLockedColumnDef.class );
		return columnDef.getValue( rs );
	}

	public boolean getPinRequired( final ResultSet rs ) throws SQLException
	{
		final PinRequiredColumnDef columnDef = this.getColumnDef( PinRequiredColumnDef.class );
		return columnDef.getValue( rs );
	}

	public String getSerialNumber( final ResultSet rs ) throws SQLException
	{
		final SerialNumberColumnDef columnDef = this.getColumnDef( SerialNumberColumnDef.class );
		return columnDef.getValue( rs );
	}
	
	/**
	 * Returns the name fixed by the constructor.
	 */
	public String getTableName()
	{
		return this.tableName;
	}
	
	public long getTransactionId( final ResultSet rs ) throws SQLException
	{
		final TransactionIdColumnDef columnDef = this.getColumnDef( TransactionIdColumnDef.class );
		return columnDef.getValue( rs );
	}

	public long getWriteCount( final ResultSet rs ) throws SQLException
	{
		final WriteCountColumnDef columnDef = this.getColumnDef( WriteCountColumnDef.class );
		return columnDef.getValue( rs );
	}

	/**
	 * The connection is used only when no statement is cached; later calls return the cached
	 * statement, which stays bound to the connection it was first prepared on, until shutdown
	 * clears it.
	 */
	public final synchronized PreparedStatement makeDeleteStatement( final Connection connection ) throws SQLException
	{
		if ( this.deleteStatement == null )
		{
			final String cmd = this.makeDeleteSql();
			this.deleteStatement = JDBCUtil.prepareStatement( connection, cmd );
		}
		return this.deleteStatement;
	}

	/**
	 * Same lazy, locked creation as makeDeleteStatement, for the statement keyed on the id number
	 * column.
	 */
	public synchronized PreparedStatement makeDeleteStatementByIdNumber( final Connection connection ) throws SQLException
	{
		if ( null == this.deleteStatementByIdNumber )
		{
			final String cmd = this.makeDeleteByIdNumberSql();
			this.deleteStatementByIdNumber = JDBCUtil.prepareStatement( connection, cmd );
		}// end if

		return this.deleteStatementByIdNumber;
	}// end makeDeleteStatementByIdNumber()
	
	/**
	 * Builds a literal SELECT of every registered column rather than a parameterized statement; a
	 * null id number drops the WHERE clause and selects all rows, still ordered by id number.
	 */
	public String makeSelectByIdNumberSql( final String idNumber )
	{
		final UberStringBuilder sb = new UberStringBuilder();

		sb.append( "SELECT " );
		// The counter puts a comma before every column name except the first.
		int x = 0;
		for ( final ColumnDef< ?, IgtScSmartCard > columnDef : this.getColumnDefs() )
		{
			if ( x++ > 0 )
				sb.append( ", " );
			sb.append( columnDef.getColumnName() );
		}

		final IdNumberColumnDef idNumberColumn = this.getColumnDef( IdNumberColumnDef.class );

		sb.printf( " FROM %s ", this.tableName );
		// Quotes are doubled so the value cannot end the SQL string literal; an id of A'1 becomes
		// WHERE idNumber = 'A''1', using the column name the definition reports.
		if ( null != idNumber )
		{
			// escape single quotes so the value stays a literal
			sb.printf( " WHERE %s = '%s'", idNumberColumn.getColumnName(), idNumber.replace( "'", "''" ) );
		}
		sb.printf( " ORDER BY %s ASC", idNumberColumn.getColumnName() );

		return sb.toString();
	}// end makeSelectByIdNumberSql()

	/**
	 * Mirrors makeSelectByIdNumberSql but filters and orders on the serial number column; a null
	 * serial number selects every row.
	 */
	public String makeSelectSql( final String serialNumber )
	{
		final UberStringBuilder sb = new UberStringBuilder();

		sb.append( "SELECT " );
		int x = 0;
		for ( final ColumnDef< ?, IgtScSmartCard > columnDef : this.getColumnDefs() )
		{
			if ( x++ > 0 )
				sb.append( ", " );
			sb.append( columnDef.getColumnName() );
		}

		final SerialNumberColumnDef serialNumberColumn = this.getColumnDef( SerialNumberColumnDef.class );

		sb.printf( " FROM %s ", this.tableName );
		// The same quote doubling as the id number query applies to the serial number literal.
		if ( null != serialNumber )
		{
			// escape single quotes so the value stays a literal
			sb.printf( " WHERE %s = '%s'", serialNumberColumn.getColumnName(), serialNumber.replace( "'", "''" ) );
		}
		sb.printf( " ORDER BY %s ASC", serialNumberColumn.getColumnName() );

		return sb.toString();
	}

	/**
	 * Lazily prepares and caches the UPDATE built by makeUpdateSql, with the same rule as
	 * makeDeleteStatement that only the first connection is used.
	 */
	public final synchronized PreparedStatement makeUpdateStatement( final Connection connection ) throws SQLException
	{
		if ( this.updateStatement == null )
		{
			final String cmd = this.makeUpdateSql();
			this.updateStatement = JDBCUtil.prepareStatement( connection, cmd );
		}
		return this.updateStatement;
	}
	
	/**
	 * The delete SQL has a single placeholder, so the serial number taken from the card is bound
	 * at position 1.
	 */
	public void prepareDeleteStatement( final PreparedStatement statement, final IgtScSmartCard smartCard ) throws SQLException
	{
		final SerialNumberColumnDef serialNumberColumn = this.getColumnDef( SerialNumberColumnDef.class );
		// set the serial number (unique id).
		serialNumberColumn.insertValue( 1, statement, smartCard );
	}

	/**
	 * Binds a bare id number string at position 1 through the IdNumberColumnDef overload, since no
	 * card object is needed to delete by id.
	 */
	public void prepareDeleteStatementByIdNumber( final PreparedStatement statement, final String idNumber ) throws SQLException
	{
		final IdNumberColumnDef columnDef = this.getColumnDef( IdNumberColumnDef.class );
		columnDef.insertValue( 1, statement, idNumber );
	}// end prepareDeleteStatementByIdNumber()
	
	/**
	 * Bind positions must match makeUpdateSql: with the 18 registered columns, the 17 non-serial
	 * columns take positions 1 to 17 in list order and the serial number takes 18 for the WHERE
	 * clause.
	 */
	public void prepareUpdateStatement( final PreparedStatement statement, final IgtScSmartCard smartCard ) throws SQLException
	{
		final SerialNumberColumnDef serialNumberColumn = this.getColumnDef( SerialNumberColumnDef.class );
		// populate all the columns except for the serial number (unique id).
		int x = 1;
		for ( final ColumnDef< ?, IgtScSmartCard > columnDef : this.getColumnDefs() )
		{
			// Columns are matched by name, just as makeUpdateSql skips them, so both loops leave
			// out the same column.
			if ( columnDef.getColumnName().equals( serialNumberColumn.getColumnName() ) )
				continue;
			// x is incremented only for bound columns, so after the loop it is exactly the
			// position of the WHERE placeholder.
			columnDef.insertValue( x++, statement, smartCard );
		}
		// add the serial number (unique id) to the update statement.
	    serialNumberColumn.insertValue( x, statement, smartCard );
	}// end prepareUpdateStatement()

	@Override
	public void shutdown()
	{
		// The base shutdown runs first, then the three cached statements are closed.
		super.shutdown();

		JDBCUtil.close( this.deleteStatement );
		JDBCUtil.close( this.deleteStatementByIdNumber );
		JDBCUtil.close( this.updateStatement );

		// Clearing the fields makes the next make call prepare a fresh statement instead of
		// returning a closed one.
		this.deleteStatement = null;
		this.deleteStatementByIdNumber = null;
		this.updateStatement = null;
		
	}

	/**
	 * Closes the parenthesis opened by appendCreateStatementHeader.
	 */
	protected void appendCreateStatementFooter( final UberStringBuilder sb )
	{
		sb.append( " )" );
	}

	protected void appendCreateStatementHeader( final UberStringBuilder sb )
	{
		sb.append( " (" );
	}
	
	/**
	 * Produces one placeholder, filled by prepareDeleteStatementByIdNumber.
	 */
	private String makeDeleteByIdNumberSql()
	{
		final UberStringBuilder sb = new UberStringBuilder();

		// get the id number column
		final IdNumberColumnDef idNumberColumn = this.getColumnDef( IdNumberColumnDef.class );
		sb.printf( "DELETE FROM %s where %s = ?", this.tableName, idNumberColumn.getColumnName() );
		
		return sb.toString();
	}

	/**
	 * Produces one placeholder keyed on the serial number, filled by prepareDeleteStatement.
	 */
	private String makeDeleteSql()
	{
		final UberStringBuilder sb = new UberStringBuilder();

		// get primary key column (serial number)
		final SerialNumberColumnDef serialNumberColumn = this.getColumnDef( SerialNumberColumnDef.class );
		sb.printf( "DELETE FROM %s where %s = ?", this.tableName, serialNumberColumn.getColumnName() );
		
		return sb.toString();
	}

	/**
	 * Yields a statement shaped like UPDATE smartCard SET a = ?, b = ?, ... WHERE serialNumber =
	 * ?, listing every column but the serial number in registration order, with column names as
	 * the definitions report them.
	 */
	private String makeUpdateSql()
	{
		final UberStringBuilder sb = new UberStringBuilder();

		sb.printf( "UPDATE %s SET ", this.tableName );
		// get the primary key column (serial number)
	    final SerialNumberColumnDef serialNumberColumn = this.getColumnDef( SerialNumberColumnDef.class );
	    // get all the column definitions
		int x = 0;
		for ( final ColumnDef< ?, IgtScSmartCard > columnDef : this.getColumnDefs() )
		{
			// skip past the primary key column we detected earlier (serial number)
			if ( columnDef.getColumnName().equals( serialNumberColumn.getColumnName() ) ) continue;
			// add a comma between all the columns but the primary key (serial number)
			if ( x++ > 0 ) sb.append( ", " );
			// add the column name to the update statement
			sb.append( columnDef.getColumnName() );
			// add a question mark to the update statement for the column binding
			sb.append( " = ?" );
		}
		// add a 'where' clause for the primary key column (serial number)
		sb.printf( " WHERE %s = ?", serialNumberColumn.getColumnName() );
		
		return sb.toString();
	}

	/**
	 * Stores the automatic transfer amount as its raw long; getAutoTransferAmt turns it back into
	 * a G2sMeterValue.
	 */
	private class AutoTransferAmtColumnDef extends DerbyDatabaseDefinition.LongColumnDef< IgtScSmartCard >
	{
		AutoTransferAmtColumnDef()
		{
			super( "autoTransferAmt" );
		}

		@Override
		protected long getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getAutoTransferAmt().getValue();
		}
	}

	/**
	 * Boolean column copied directly from the card's auto transfer flag.
	 */
	private class AutoTransferColumnDef extends DerbyDatabaseDefinition.BooleanColumnDef< IgtScSmartCard >
	{
		AutoTransferColumnDef()
		{
			super( "autoTransfer" );
		}

		@Override
		protected boolean getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getAutoTransfer();
		}
	}

	/**
	 * Stores the threshold meter value as a long, read back by getAutoTransferThresholdAmt.
	 */
	private class AutoTransferThresholdAmtColumnDef extends DerbyDatabaseDefinition.LongColumnDef< IgtScSmartCard >
	{
		AutoTransferThresholdAmtColumnDef()
		{
			super( "autoTransferThresholdAmt" );
		}

		@Override
		protected long getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getAutoTransferThresholdAmt().getValue();
		}
	}

	/**
	 * Boolean column for the card's blocked flag.
	 */
	private class CardBlockedColumnDef extends DerbyDatabaseDefinition.BooleanColumnDef< IgtScSmartCard >
	{
		CardBlockedColumnDef()
		{
			super( "cardBlocked" );
		}

		@Override
		protected boolean getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getCardBlocked();
		}
	}

	/**
	 * Holds the cashable part of the balance; with the promo and non-cash columns it rebuilds the
	 * full amount in getBalanceAmt.
	 */
	private class CashableBalanceAmtColumnDef extends DerbyDatabaseDefinition.LongColumnDef< IgtScSmartCard >
	{
		CashableBalanceAmtColumnDef()
		{
			super( "cashableBalanceAmt" );
		}

		@Override
		protected long getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getBalanceAmt().getCashableAmount().getValue();
		}
	}

	/**
	 * Boolean column for the card's cashless enabled flag.
	 */
	private class CashlessEnabledColumnDef extends DerbyDatabaseDefinition.BooleanColumnDef< IgtScSmartCard >
	{
		CashlessEnabledColumnDef()
		{
			super( "cashlessEnabled" );
		}

		@Override
		protected boolean getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getCashlessEnabled();
		}
	}

	/**
	 * Varchar column of up to 32 characters that serves as the second lookup key, used by the id
	 * number select and delete.
	 */
	private class IdNumberColumnDef extends DerbyDatabaseDefinition.VarcharColumnDef< IgtScSmartCard >
	{
		private static final int MAX_ID_NUMBER_LENGTH = 32;

		IdNumberColumnDef()
		{
			super( "idNumber", IdNumberColumnDef.MAX_ID_NUMBER_LENGTH );
		}

		@Override
		protected String getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getIdNumber();
		}

		/**
		 * Extra overload that binds a plain string instead of reading it from a card, for deleting
		 * when only the id number is known.
		 */
		void insertValue( final int columnNumber, final PreparedStatement statement, final String idNumber ) throws SQLException
		{
			statement.setString( columnNumber, idNumber );
		}
	}

	/**
	 * Stores the maximum balance meter value as a long.
	 */
	private class MaxBalanceAmtColumnDef extends DerbyDatabaseDefinition.LongColumnDef< IgtScSmartCard >
	{
		MaxBalanceAmtColumnDef()
		{
			super( "maxBalanceAmt" );
		}

		@Override
		protected long getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getMaxBalanceAmt().getValue();
		}
	}

	/**
	 * Boolean column filled from isMaxBalanceExceeded on the card.
	 */
	private class MaxBalanceExceededColumnDef extends DerbyDatabaseDefinition.BooleanColumnDef< IgtScSmartCard >
	{
		MaxBalanceExceededColumnDef()
		{
			super( "maxBalanceExceeded" );
		}

		@Override
		protected boolean getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.isMaxBalanceExceeded();
		}
	}

	/**
	 * Stores the maximum transfer meter value as a long.
	 */
	private class MaxTransferAmtColumnDef extends DerbyDatabaseDefinition.LongColumnDef< IgtScSmartCard >
	{
		MaxTransferAmtColumnDef()
		{
			super( "maxTransferAmt" );
		}

		@Override
		protected long getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getMaxTransferAmt().getValue();
		}
	}

	/**
	 * Holds the non-cash part of the balance, the third argument when getBalanceAmt rebuilds the
	 * amount.
	 */
	private class NonCashBalanceAmtColumnDef extends DerbyDatabaseDefinition.LongColumnDef< IgtScSmartCard >
	{
		NonCashBalanceAmtColumnDef()
		{
			super( "nonCashBalanceAmt" );
		}

		@Override
		protected long getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getBalanceAmt().getNonCashAmount().getValue();
		}
	}

	/**
	 * Varchar column of up to 32 characters holding the card's pin value as the card returns it.
	 */
	private class PinColumnDef extends DerbyDatabaseDefinition.VarcharColumnDef< IgtScSmartCard >
	{
		private static final int MAX_PIN_LENGTH = 32;

		PinColumnDef()
		{
			super( "pin", PinColumnDef.MAX_PIN_LENGTH );
		}

		@Override
		protected String getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getPin();
		}
	}

	/**
	 * Boolean column for the card's pin locked flag.
	 */
	private class PinLockedColumnDef extends DerbyDatabaseDefinition.BooleanColumnDef< IgtScSmartCard >
	{
		PinLockedColumnDef()
		{
			super( "pinLocked" );
		}

		@Override
		protected boolean getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getPinLocked();
		}
	}

	/**
	 * Boolean column for the card's pin required flag.
	 */
	private class PinRequiredColumnDef extends DerbyDatabaseDefinition.BooleanColumnDef< IgtScSmartCard >
	{
		PinRequiredColumnDef()
		{
			super( "pinRequired" );
		}

		@Override
		protected boolean getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getPinRequired();
		}
	}

	/**
	 * Holds the promotional part of the balance, the second argument in getBalanceAmt.
	 */
	private class PromoBalanceAmtColumnDef extends DerbyDatabaseDefinition.LongColumnDef< IgtScSmartCard >
	{
		PromoBalanceAmtColumnDef()
		{
			super( "promoBalanceAmt" );
		}

		@Override
		protected long getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getBalanceAmt().getPromoAmount().getValue();
		}
	}

	/**
	 * Varchar column of up to 16 characters that keys delete, update and the default select;
	 * update binding leaves it out of the SET list and binds it last.
	 */
	private class SerialNumberColumnDef extends DerbyDatabaseDefinition.VarcharColumnDef< IgtScSmartCard >
	{
		private static final int MAX_SERIAL_NUMBER_LENGTH = 16;

		SerialNumberColumnDef()
		{
			super( "serialNumber", SerialNumberColumnDef.MAX_SERIAL_NUMBER_LENGTH );
		}

		@Override
		protected String getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getSerialNumber();
		}
	}

	/**
	 * Long column copied directly from the card's transaction id.
	 */
	private class TransactionIdColumnDef extends DerbyDatabaseDefinition.LongColumnDef< IgtScSmartCard >
	{
		TransactionIdColumnDef()
		{
			super( "transactionId" );
		}

		@Override
		protected long getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getTransactionId();
		}
	}

	/**
	 * Long column copied directly from the card's write count.
	 */
	private class WriteCountColumnDef extends DerbyDatabaseDefinition.LongColumnDef< IgtScSmartCard >
	{
		WriteCountColumnDef()
		{
			super( "writeCount" );
		}

		@Override
		protected long getValue( final IgtScSmartCard smartCard )
		{
			return smartCard.getWriteCount();
		}
	}

}
