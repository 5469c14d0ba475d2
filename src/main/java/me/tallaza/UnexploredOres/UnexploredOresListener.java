/*
 * Event handlers that drive the gameplay: breaking stone may drop configured custom ores and run
 * their commands, two matching custom ores in an anvil are rewritten into another item, and
 * operators who join trigger an update check. Every setting is read live from the plugin config,
 * so /unexp reload takes effect without re-registering the listener, while the chance multiplier
 * comes from the static field on UnexploredOres. Ore sections are numbered 1 to active_ore, and
 * both item handlers loop over that range. The update check opens a URL and is started on a new
 * thread by each of its callers.
 */
package me.tallaza.UnexploredOres;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.libs.jline.internal.Log;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class UnexploredOresListener implements Listener
{
    
    @EventHandler
   public void AdminNotification(PlayerJoinEvent e){
       if(e.getPlayer().isOp()){
        new Thread(() -> checkVersion(e.getPlayer())).start();
       }
   }    
    
    // Two identical custom ores placed in an anvil are both turned into the configured "turns_into" item
    @EventHandler
    public void anvilevent(PrepareAnvilEvent e){
                // Plus one because the loop below uses a strict bound, so it covers sections 1 to
                // active_ore.
                int active = (getOptionInt("active_ore"))+1;
        
                // Both anvil input slots must be filled, since the checks below read the item meta
                // of each.
                if(e.getInventory().getItem(0) == null){
                    return;
                }
                if(e.getInventory().getItem(1) == null){
                    return;
                }
                for(int i = 1; i<active ; i++){
                                // Slot 0 must match ore i by colour-converted name, by type with
                                // or without the LEGACY_ prefix, and by damage compared as text
                                // against the configured value.
                                Boolean internal_name = (e.getInventory().getItem(0).getItemMeta().getDisplayName().equalsIgnoreCase(UnexploredOres.getProvidingPlugin(this.getClass()).getConfig().getString(i+".ore_name", "").replace("&", "§")));
                                Boolean internal_id = (((""+e.getInventory().getItem(0).getType()).equalsIgnoreCase(getOption(i+".ore_item")) || (""+e.getInventory().getItem(0).getType()).equalsIgnoreCase("LEGACY_"+(getOption(i+".ore_item")))));
                                Boolean internal_damage = (((""+e.getInventory().getItem(0).getDurability()).equalsIgnoreCase(getOption(i+".damage"))));
                                                
                                // & binds tighter than &&, so this reads as: slot 0 is ore i, slot
                                // 1 has the same name, type and damage as slot 0, and both
                                // turns_into and turns_into_damage are set.
                                if( 
                                        internal_name  &
                                        internal_id &
                                        internal_damage
                                        &&
                                        (e.getInventory().getItem(0).getItemMeta().getDisplayName().equalsIgnoreCase(e.getInventory().getItem(1).getItemMeta().getDisplayName())) &
                                        (e.getInventory().getItem(0).getType() == e.getInventory().getItem(1).getType()) &
                                        (e.getInventory().getItem(0).getDurability() == e.getInventory().getItem(1).getDurability())
                                        &&
                                        getOption(i+".turns_into") != null && getOption(i+".turns_into_damage") != null 
                                        
                                        ){
                                         // The items in both input slots are changed rather than
                                         // the anvil result: each gets the turns_into type and
                                         // damage, turns_into_name as written with no colour
                                         // conversion, and one lore line from msg_combined.
                                         for(int slot = 0; slot<2; slot++){
                                             ItemStack item = e.getInventory().getItem(slot);                    
                                             item.setType(Material.valueOf(getOption(i+".turns_into").toUpperCase()));
                                             item.setDurability((short) getOptionInt((i+".turns_into_damage")));
                                             ItemMeta meta = item.getItemMeta();
                                             meta.setDisplayName(getOption(i+".turns_into_name"));
                                             List<String> lore = new ArrayList<String>();
                                             lore.add(getOption("msg_combined").replace("&", "§"));
                                             meta.setLore(lore);
                                             item.setItemMeta(meta);
                                         }
                                 }
                            }
    }
        
    @EventHandler
    public void breakevent(BlockBreakEvent e) {
        
         // The block type is matched by name so that both STONE and LEGACY_STONE count; any other
         // block yields nothing.
         if((""+e.getBlock().getType()).equalsIgnoreCase("STONE") || (""+e.getBlock().getType()).equalsIgnoreCase("LEGACY_STONE")){            
            int oreAmount = getOptionInt("active_ore");
            for(int i = 1; i<=oreAmount; i++){                    
                // Each active ore rolls on its own, so one break can drop several ores. Example:
                // chance_multiplication 1000 and loot_chance 5 need a random value in 0 to 1000
                // below 5, a 0.5% chance.
                if( 
                    (Math.random()*UnexploredOres.ChanceMultiplication)<(getOptionFloat(i+".loot_chance"))
                  ){
                      
                    Boolean item_exists = true;
                      // The material is checked first, so an unknown ore_item only logs
                      // msg_item_warn, with the name filled into {NON-EXISTENT-ITEM}, and skips
                      // that ore instead of throwing out of the handler.
                      try{
                        Material.valueOf(getOption(i+".ore_item").toUpperCase());
                        }
                        catch (Exception ex){
                        Log.warn(getOption("msg_item_warn").replace("{NON-EXISTENT-ITEM}", (getOption(i+".ore_item").toUpperCase())));
                        item_exists = false;
                        }
                                              
                    if (item_exists){
                        // Builds the same item as UnexploredOres.getOre: damage, Unbreaking glint,
                        // name, lore, unbreakable flags and optional skull owner, with the same
                        // replacement order for & and \and.
                        ItemStack drop = new ItemStack(Material.valueOf(getOption(i+".ore_item").toUpperCase()), 1);      
                        drop.setDurability((short) getOptionInt((i+".damage")));                        
                        if (getOptionBoolean(i+".enchanted")){
                            drop.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
                        }

                        ItemMeta itemMeta = drop.getItemMeta(); 

                        if (getOption(i+".ore_name")!= null){
                            itemMeta.setDisplayName(getOption(i+".ore_name").replace("&", "§").replace("\\and", "&"));
                        }

                        itemMeta.setLore(Arrays.asList(((getOption(i+".ore_lore")+"\n"+getOption(i+".ore_extra"))).replace("&", "§").replace("\\and", "&").split("\n")));

                        if(getOption(i+".unbreakable").equalsIgnoreCase("TRUE")){
                            itemMeta.setUnbreakable(true);
                        }
                        if(getOption(i+".hide_unbreakable").equalsIgnoreCase("TRUE")){
                            itemMeta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
                        }
                        itemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                        itemMeta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
                        drop.setItemMeta(itemMeta);
                        
                        if(getOption(i + ".head_name") != null){
                                SkullMeta itemSkullMeta = (SkullMeta) drop.getItemMeta();
                                itemSkullMeta.setOwner(getOption(i + ".head_name"));
                                drop.setItemMeta(itemSkullMeta);
                             }
                        
                        // The offset puts the drop at the horizontal centre of the broken block,
                        // just above its lower face; the ore's commands run only after an item has
                        // dropped.
                        e.getPlayer().getWorld().dropItem((e).getBlock().getLocation().add(0.5D, 0.1D, 0.5D), drop);
                        runCommand(i,e.getPlayer());
                    }                                   
                }
              }
            }
        }   
    /**
     * The plugin is looked up through the class loader because this listener holds no plugin
     * reference; a missing key gives null.
     */
    String getOption(String configOptionName) { 
        
        return UnexploredOres.getProvidingPlugin(this.getClass()).getConfig().getString(configOptionName);
        
    }
    
    int getOptionInt(String configOptionName) { 
        
        return UnexploredOres.getProvidingPlugin(this.getClass()).getConfig().getInt(configOptionName);
        
    }
    float getOptionFloat(String configOptionName) { 
        
        // The value must be present and numeric, since Float.parseFloat throws otherwise; every
        // loot_chance roll depends on it.
        return Float.parseFloat(UnexploredOres.getProvidingPlugin(this.getClass()).getConfig().getString(configOptionName));
        
    }
        
    boolean getOptionBoolean(String configOptionName) { 
        
        return UnexploredOres.getProvidingPlugin(this.getClass()).getConfig().getBoolean(configOptionName);
        
    }
    /**
     * Returns the raw list for a key; runCommand casts each element to String, so every entry must
     * be text.
     */
    List<?> getOptionList(String configOptionName) { 
        
        return UnexploredOres.getProvidingPlugin(this.getClass()).getConfig().getList(configOptionName);
        
    }
    
        /**
         * Player entries go through player.chat with {PLAYER} replaced by the breaker's name, so
         * each acts as if typed by that player; console entries run as the console sender. A
         * section with neither key runs nothing.
         */
        void runCommand(int index, Player player){
            if (getOption(index + ".cmd_player") != null) {
                List<?> rawCommands = getOptionList(index + ".cmd_player");
            
                for(int command_id = 0; command_id < rawCommands.size(); command_id++) {
                    player.chat(((String) rawCommands.get(command_id)).replace("{PLAYER}", player.getName()));
                }
            }
            
             if (getOption(index + ".cmd_console") != null) {
                List<?> rawCommands = getOptionList(index + ".cmd_console");
            
                for(int command_id = 0; command_id < rawCommands.size(); command_id++) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), ((String) rawCommands.get(command_id)).replace("{PLAYER}", player.getName()));
                }
            }
        }
            
            
    /**
     * Compares the first line served at update_url, ignoring case, with "Actual version: " plus
     * the built-in version. On a mismatch the second line is shown after expansion: * becomes §,
     * |n a newline, and two bracketed placeholders are swapped for fixed text. A malformed URL or
     * a read failure sends a red failure message instead.
     */
    public void checkVersion(CommandSender pl){
       try{
           String version = "1.0";
           URL url = new URL(getOption("update_url"));
           Scanner sc = new Scanner(url.openStream());
           String s = sc.nextLine();
           if (!s.equalsIgnoreCase("Actual version: "+version)){
               pl.sendMessage(UnexploredOres.prefix+"§7Plugin needs an update!" + '\n' + sc.nextLine().replace('*', '§').replace("|n","\n").replace("(PROTOCOL)", "https://www.").replace("(DOMAIN)", ".org"));
           }
           sc.close();
       }catch (MalformedURLException e) {
                                 pl.sendMessage(UnexploredOres.prefix+"§c"+"Failed to get information about the current version of the plugin"); 
           } catch (IOException ex) {
                                 pl.sendMessage(UnexploredOres.prefix+"§c"+"Failed to get information about the current version of the plugin"); 
       }
       
   }
 }
