package com.talrolin.gsa.g2s.common.smartcard.services.strategies;

import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCardImpl;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModuleImpl;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.common.smartcard.types.SecureTransactionModule;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;

import java.util.Collection;

/**
 * Define smart card database operations.
 */
public interface IgtSmartCardDatabase {

    /** 
     * Add smart card to the database.
     * 
     * @param card to add.
     * @return added smart card. May actually be different card object with same content.
     */
    public ScSmartCard addSmartCard(final IgtScSmartCardImpl card);

    /** 
     * Add STM to database table.
     * 
     * @param stm to add.
     * @return added STM. May actually be different STM with same content.
     */
    public SecureTransactionModule addStm(final IgtSecureTransactionModuleImpl stm);

    /** 
     * Delete the given smart card.
     * 
     * @param smartCard smart card to delete.
     */ 
    public void deleteSmartCard(final ScSmartCard smartCard);

    /** 
     * Delete the smart card with the given idNumber from the database.
     * 
     * @param idNumber smart card id number of card to delete.
     */
    public void deleteSmartCard(final String idNumber);

    /** 
     * Delete the given STM.
     * 
     * @param stm to delete.
     */
    public void deleteStm(SecureTransactionModule stm);

    /** 
     * Get the smart card with matching id number.
     * 
     * @param idNumber of smart card to get.
     */
    public ScSmartCard getSmartCard(final String idNumber);

    /** 
     * Get all smart cards contained in the database.
     * 
     * @return smart card collection.
     */
    public Collection<ScSmartCard> getSmartCards();

    /** 
     * Get STM with matching EGM ID and device ID.
     * 
     * @param egmId egm id used to find STM.
     * @param deviceId device id used to find STM.
     * @return matching STM, or null if none found.
     */
    public SecureTransactionModule getStm(final EgmId egmId, final DeviceId deviceId);

    /** 
     * Get all STMs from the database.
     * 
     * @return STM collection.
     */
    public Collection<SecureTransactionModule> getStms();

    /** 
     * Store the database into persistent storage.
     */
    public void persistState();

    /** 
     * Save the given smart card.
     * 
     * @param smartCard to save.
     */
    public void saveSmartCard(final ScSmartCard smartCard);

    /** 
     * Save the given stm to the database.
     * 
     * @param stm to save.
     */
    public void saveStm(final SecureTransactionModule stm);

    /** 
     * Shutdown the database.
     */ 
    public void shutdown();

}
